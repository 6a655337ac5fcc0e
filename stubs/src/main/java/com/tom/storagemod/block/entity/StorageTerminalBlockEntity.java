// Stand-in for Tom's Simple Storage: only what this mod reaches by reflection.
package com.tom.storagemod.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.tom.storagemod.util.MergedInventory;
import com.tom.storagemod.util.StoredItemStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Lists, pulls and pushes items in the inventories next to it. */
public class StorageTerminalBlockEntity extends BlockEntity {
    private final Container inv = new MergedInventory(this);

    public StorageTerminalBlockEntity(BlockPos pos) { super(pos); }

    /** Every item (with its components) held, with the total count. */
    public Map<StoredItemStack, Long> getStacks() {
        Map<StoredItemStack, Long> totals = new LinkedHashMap<>(), out = new LinkedHashMap<>();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty()) totals.merge(new StoredItemStack(s, 0), (long) s.getCount(), Long::sum);
        }
        totals.forEach((k, n) -> out.put(new StoredItemStack(k.getStack(), n), n));   // keys carry the totals too
        return out;
    }

    /** Removes up to max of the item; returns what was removed, or null when none was. */
    public StoredItemStack pullStack(StoredItemStack what, long max) {
        long taken = 0;
        for (int i = 0; i < inv.getContainerSize() && taken < max; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, what.getStack())) continue;
            taken += inv.removeItem(i, (int) Math.min(s.getCount(), max - taken)).getCount();
        }
        return taken > 0 ? new StoredItemStack(what.getStack(), taken) : null;
    }

    /** Adds the stack, first onto like stacks, then into empty slots; returns what did not fit. */
    public ItemStack pushStack(ItemStack stack) {
        ItemStack left = stack.copy();
        int max = left.getMaxStackSize();
        for (int pass = 0; pass < 2 && !left.isEmpty(); pass++) {
            for (int i = 0; i < inv.getContainerSize() && !left.isEmpty(); i++) {
                ItemStack s = inv.getItem(i);
                if (pass == 0 && !s.isEmpty() && ItemStack.isSameItemSameComponents(s, left) && s.getCount() < max) {
                    int n = Math.min(max - s.getCount(), left.getCount());
                    inv.setItem(i, s.copyWithCount(s.getCount() + n));
                    left.shrink(n);
                } else if (pass == 1 && s.isEmpty()) {
                    inv.setItem(i, left.split(max));
                }
            }
        }
        return left.isEmpty() ? ItemStack.EMPTY : left;
    }
}
