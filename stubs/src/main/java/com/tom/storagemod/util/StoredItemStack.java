// Stand-in for Tom's Simple Storage: only what this mod reaches by reflection.
package com.tom.storagemod.util;

import net.minecraft.world.item.ItemStack;

/** An item with its components and a count; equal when item and components match, whatever the count. */
public final class StoredItemStack {
    private final ItemStack stack;
    private final long count;

    public StoredItemStack(ItemStack stack, long count) {
        this.stack = stack.copyWithCount(1);
        this.count = count;
    }

    /** The template: one of the item. */
    public ItemStack getStack() { return stack; }
    /** The item with the count carried (at most Integer.MAX_VALUE). */
    public ItemStack getActualStack() { return stack.copyWithCount((int) Math.min(count, Integer.MAX_VALUE)); }

    @Override public boolean equals(Object o) {
        return o instanceof StoredItemStack s && ItemStack.isSameItemSameComponents(stack, s.stack);
    }

    @Override public int hashCode() { return stack.getItem().hashCode(); }
}
