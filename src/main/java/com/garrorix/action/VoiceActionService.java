/*
 * Resolves an item id, asks the shared SourceManager to take that item for the player, and turns
 * the source result into an Outcome that also carries a readable display name. Every failure,
 * including any Throwable thrown along the way, is returned as an unsuccessful Outcome with a
 * reason rather than thrown, so callers only need to check success and reason.
 */
package com.garrorix.action;

import com.garrorix.GarroRixMod;
import com.garrorix.util.ItemResolver;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Takes an item from the player's sources. Creative mode takes 1,
 * otherwise the requested amount (at least 1) is used.
 */
public final class VoiceActionService {

    public record Outcome(boolean success, int amountTaken, String reason, String displayName) {}

    private VoiceActionService() {}

    public static Outcome execute(ServerPlayer sp, String itemId, int requestedAmount) {
        if (sp == null) return new Outcome(false, 0, "服务端玩家不可用", itemId);
        try {
            boolean creative = sp.isCreative();
            // Creative players always request exactly one; in survival a zero or negative request
            // becomes 1, so -3 gives 1 and 5 stays 5.
            int amount = creative ? 1 : Math.max(1, requestedAmount);

            Item item = ItemResolver.resolve(itemId);
            if (item == null) {
                GarroRixMod.LOGGER.warn("[GarroRix] action: unknown item id '{}'", itemId);
                return new Outcome(false, 0, "未找到物品: " + itemId, itemId);
            }
            String displayName;
            try {
                // Translation failure only loses the pretty name: the raw id is used and the take
                // still proceeds.
                displayName = net.minecraft.network.chat.Component.translatable(item.getDescriptionId()).getString();
            } catch (Throwable t) {
                displayName = itemId;
            }

            com.garrorix.source.SourceResult result =
                    com.garrorix.source.SourceManager.getInstance()
                            .takeAny(sp, itemId, amount);

            GarroRixMod.LOGGER.info(
                    "[GarroRix] action '{}' x{} -> success={} amount={} reason={}",
                    itemId, amount, result.success(), result.amountTaken(), result.reason());
            // Success, count and reason pass through unchanged from the source result; only the
            // display name is added here.
            return new Outcome(result.success(), result.amountTaken(), result.reason(), displayName);
        } catch (Throwable t) {
            GarroRixMod.LOGGER.error("[GarroRix] action failed for '" + itemId + "'", t);
            return new Outcome(false, 0, "取物失败: " + t.getClass().getSimpleName(), itemId);
        }
    }
}
