// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items;

    protected BaseContainerBlockEntity(BlockPos pos, int size) {
        super(pos);
        items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    /**
     * Neither caps the stack to its limit nor marks anything for saving, unlike the game.
     */
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }
    @Override public void setChanged() { super.setChanged(); }
}
