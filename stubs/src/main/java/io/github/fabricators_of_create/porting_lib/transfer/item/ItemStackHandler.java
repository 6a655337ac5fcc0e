// Stand-in for porting_lib's item transfer (Fabric): only the slot access that the mods' callers reach.
package io.github.fabricators_of_create.porting_lib.transfer.item;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A fixed number of slots holding stacks. */
public class ItemStackHandler {
    protected final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public int getSlots() { return stacks.length; }
    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
    public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack == null ? ItemStack.EMPTY : stack; }
}
