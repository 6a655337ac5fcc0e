package com.garrorix.util;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class InventoryPlacer {

    private InventoryPlacer() {}

    /**
     * Puts as much of the stack as fits into the player's main inventory, topping up matching
     * stacks first, then filling empty slots, and returns how many went in. The given stack keeps
     * its count: callers work out the rest from it.
     */
    public static int placeIntoPlayer(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return 0;
        Inventory inv = player.getInventory();
        int left = stack.getCount();
        int max = stack.getMaxStackSize();
        for (int i = 0; i < inv.items.size() && left > 0; i++) {
            ItemStack slot = inv.items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < max) {
                int move = Math.min(left, max - slot.getCount());
                slot.grow(move);
                left -= move;
            }
        }
        for (int i = 0; i < inv.items.size() && left > 0; i++) {
            if (inv.items.get(i).isEmpty()) {
                int move = Math.min(left, max);
                inv.items.set(i, stack.copyWithCount(move));
                left -= move;
            }
        }
        return stack.getCount() - left;
    }
}
