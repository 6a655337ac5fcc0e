package com.garrorix.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ItemResolver {

    private ItemResolver() {}

    /** The registered item, or null for a bad, unknown or air id. */
    public static Item resolve(String id) {
        ResourceLocation rl = ResourceLocations.tryParse(id);
        if (rl == null) return null;
        Item item = RegistryAccess.getItem(rl);
        return item == Items.AIR ? null : item;
    }
}
