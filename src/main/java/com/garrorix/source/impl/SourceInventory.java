/*
 * Puts an item into the player's selected slot from their own inventory instead of moving a
 * counted amount. In creative mode ServerInventoryUtil replaces the selected slot outright.
 * Otherwise it swaps the selected slot with a matching inventory stack. Success is reported as 1
 * in creative and as the item's default max stack size after a swap, while a failed swap gives
 * notHandled so other sources can be tried.
 */
package com.garrorix.source.impl;

import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceResult;
import com.garrorix.util.InventoryUtil;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.ServerInventoryUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * 来源：身上背包。
 *
 * <p>把匹配物品交换到主手。单人 / 多人通过 {@link ServerInventoryUtil} 自动选路，无需在此区分。
 */
public class SourceInventory implements ItemSource {

    @Override public String name() { return "inventory"; }
    @Override public Component displayName() { return Component.literal("\u80cc\u5305"); }
    @Override public boolean isAvailable() { return true; }

    @Override
    public SourceResult take(Player player, String itemId, int desiredAmount) {
        if (player.isCreative()) {
            // 创造模式：把选中格替换为该物品
            boolean ok = ServerInventoryUtil.replaceSelectedItemAnySide(player, itemId, null);
            // In creative a failed replace is a fail carrying the item id, not notHandled, so no
            // other source is tried after it.
            return ok ? SourceResult.ok(1) : SourceResult.fail("\u672a\u627e\u5230\u7269\u54c1: " + itemId);
        }
        // 生存模式：与背包中的匹配物品交换选中格
        boolean swapped = ServerInventoryUtil.swapWithInventoryAnySide(player, itemId);
        if (swapped) {
            // 交换语义下不真的"取 N 个"，返回该物品的默认最大堆叠数。
            Item item = ItemResolver.resolve(itemId);
            // If the id does not resolve, 1 is reported in place of a stack size.
            int amount = item != null ? InventoryUtil.getDefaultMaxStackSize(item) : 1;
            return SourceResult.ok(amount);
        }
        return SourceResult.notHandled();
    }
}
