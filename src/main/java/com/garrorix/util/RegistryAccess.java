package com.garrorix.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Item registry lookups in one place.
 */
public final class RegistryAccess {

    private RegistryAccess() {}

    public static ResourceLocation getItemKey(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }

    /** The registered item, or null when the id is unknown. */
    public static Item getItem(ResourceLocation location) {
        return BuiltInRegistries.ITEM.getOptional(location).orElse(null);
    }
}
