package com.garrorix.util;

import com.garrorix.source.SourceServerAccess;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Inventory changes that work from either side: they act on the server player that
 * SourceServerAccess gives, on the server thread.
 */
public final class ServerInventoryUtil {

    private ServerInventoryUtil() {}

    /** Puts a new stack of the item (count null = 1) into the selected hotbar slot. */
    public static boolean replaceSelectedItemAnySide(Player player, String itemId, Integer count) {
        ServerPlayer sp = SourceServerAccess.getServerPlayer(player);
        Item item = ItemResolver.resolve(itemId);
        if (sp == null || item == null) return false;
        return ServerThreadExecutor.run(sp.getServer(), () -> {
            Inventory inv = sp.getInventory();
            inv.setItem(inv.selected, new ItemStack(item, count == null ? 1 : count));
            return true;
        }, false);
    }

    /**
     * Swaps the selected slot with the first other slot that holds the item. True when the item
     * ends up in the hand, false when the player has none.
     */
    public static boolean swapWithInventoryAnySide(Player player, String itemId) {
        ServerPlayer sp = SourceServerAccess.getServerPlayer(player);
        Item item = ItemResolver.resolve(itemId);
        if (sp == null || item == null) return false;
        return ServerThreadExecutor.run(sp.getServer(), () -> {
            Inventory inv = sp.getInventory();
            if (inv.getSelected().is(item)) return true;
            for (int i = 0; i < inv.items.size(); i++) {
                if (i != inv.selected && inv.items.get(i).is(item)) {
                    ItemStack held = inv.getSelected();
                    inv.setItem(inv.selected, inv.items.get(i));
                    inv.setItem(i, held);
                    return true;
                }
            }
            return false;
        }, false);
    }
}
