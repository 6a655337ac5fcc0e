// Stand-in for Tom's Simple Storage: only what this mod reaches by reflection.
package com.tom.storagemod.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The containers next to a block (looked up on every call) as one: their slots in turn, written through. */
public final class MergedInventory implements Container {
    private static final int[][] SIDES = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    private final BlockEntity owner;

    public MergedInventory(BlockEntity owner) { this.owner = owner; }

    /** The loader's view of this inventory, which is a vanilla Container. */
    public Container getPlatformHandler() { return this; }

    private List<Container> parts() {
        List<Container> parts = new ArrayList<>();
        Level level = owner.getLevel();
        if (level == null) return parts;
        BlockPos p = owner.getBlockPos();
        for (int[] d : SIDES) {
            if (level.getBlockEntity(p.offset(d[0], d[1], d[2])) instanceof Container c) parts.add(c);
        }
        return parts;
    }

    /** f(the part holding the slot, the slot's index there). */
    private <T> T at(int slot, BiFunction<Container, Integer, T> f, T none) {
        if (slot < 0) return none;
        for (Container c : parts()) {
            if (slot < c.getContainerSize()) return f.apply(c, slot);
            slot -= c.getContainerSize();
        }
        return none;
    }

    @Override public int getContainerSize() { return parts().stream().mapToInt(Container::getContainerSize).sum(); }
    @Override public ItemStack getItem(int slot) { return at(slot, Container::getItem, ItemStack.EMPTY); }
    @Override public void setItem(int slot, ItemStack stack) { at(slot, (c, i) -> { c.setItem(i, stack); return null; }, null); }
    @Override public ItemStack removeItem(int slot, int count) { return at(slot, (c, i) -> c.removeItem(i, count), ItemStack.EMPTY); }
    @Override public void setChanged() { parts().forEach(Container::setChanged); }
}
