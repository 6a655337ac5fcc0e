// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    private final int maxStackSize;

    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** The translation key, such as item.minecraft.diamond. */
    public String getDescriptionId() { return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item"); }

    @Override public String toString() { return BuiltInRegistries.ITEM.getKey(this).getPath(); }
}
