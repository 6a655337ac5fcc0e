// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.core.component;

import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>("minecraft:container");

    private DataComponents() {}
}
