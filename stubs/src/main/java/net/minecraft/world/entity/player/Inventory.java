// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), then 4 armour slots (feet first), then the offhand: 41 in all. */
public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;

    /**
     * Reads any main slot, where the game gives an empty stack when selected is not a hotbar slot.
     */
    public ItemStack getSelected() { return items.get(selected); }

    @Override public int getContainerSize() { return 41; }

    @Override public ItemStack getItem(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    @Override public void setItem(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        if (list != null) list.set(indexIn(slot), stack);
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < 0 || slot >= 41) return null;
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private static int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : 0; }
}
