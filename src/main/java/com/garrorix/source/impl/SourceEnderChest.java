/*
 * Pulls up to the requested amount of one item out of the player's ender chest and into their own
 * inventory, working only through the server-side player. take resolves the item id and gets the
 * ServerPlayer through SourceServerAccess. It then scans the chest slots on the server thread via
 * ServerThreadExecutor. Each matching slot is partly emptied with removeItem and handed to
 * InventoryPlacer, and any part that did not fit is written back into that slot. The result is ok
 * with the amount placed, fail when placement falls short, and notHandled when nothing moved or no
 * server player exists.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.ServerThreadExecutor;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 来源：末影箱。
 *
 * <p>通过 {@link SourceServerAccess} 拿到 ServerPlayer 再读它的 enderChestInventory，无需反射。
 * 拿不到服务端玩家时不处理。
 */
public class SourceEnderChest implements ItemSource {

    @Override public String name() { return "enderchest"; }
    @Override public Component displayName() { return Component.literal("\u672b\u5f71\u7bb1"); }

    @Override
    public boolean isAvailable() {
        // 末影箱是原版概念，始终可用（实际读取在 take 中经服务端玩家进行）
        return true;
    }

    @Override
    public SourceResult take(Player player, String itemId, int desiredAmount) {
        // An id that resolves to no item is left for other sources rather than reported as a
        // failure.
        Item target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        ServerPlayer sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.debug("[GarroRix] enderchest: \u670d\u52a1\u7aef\u73a9\u5bb6\u4e0d\u53ef\u7528\uff08\u591a\u4eba\u6a21\u5f0f\uff1f\uff09");
            return SourceResult.notHandled();
        }

        // The chest and the player's inventory change on the server thread only.
        return ServerThreadExecutor.run(sp.getServer(), () -> {
            Container chest = sp.getEnderChestInventory();
            int size = chest.getContainerSize();
            int total = 0;
            int matched = 0;

            // The loop ends once total reaches desiredAmount, and canTake caps each removal at
            // what is still missing: with desiredAmount 20 and 12 already placed, a slot of 64
            // gives up 8.
            for (int i = 0; i < size && total < desiredAmount; i++) {
                ItemStack slot = chest.getItem(i);
                if (slot.isEmpty()) continue;
                if (slot.is(target)) {
                    matched++;
                    int canTake = Math.min(slot.getCount(), desiredAmount - total);
                    ItemStack extracted = chest.removeItem(i, canTake);
                    if (extracted.isEmpty()) {
                        GarroRixMod.LOGGER.warn("[GarroRix] enderchest: removeItem returned empty for slot {}", i);
                        continue;
                    }
                    int placed = InventoryPlacer.placeIntoPlayer(sp, extracted);
                    total += placed;
                    GarroRixMod.LOGGER.info("[GarroRix] enderchest: slot {} had {}x{}, extracted {}, placed {}",
                            i, slot.getCount(), target, extracted.getCount(), placed);
                    // A partial placement means the player could not hold everything, so the scan
                    // stops here with fail and no further slots are emptied.
                    if (placed < extracted.getCount()) {
                        int back = extracted.getCount() - placed;
                        if (back > 0) {
                            // Example: a slot of 64 with canTake 20 keeps 44 after removeItem; if
                            // only 5 are placed, 15 come back and the slot is set to 59.
                            ItemStack toReturn = extracted.copy();
                            // 槽位里可能还剩未取走的部分，一并保留
                            toReturn.setCount(back + chest.getItem(i).getCount());
                            chest.setItem(i, toReturn);
                        }
                        return SourceResult.fail("\u8eab\u4e0a\u5df2\u6ee1");
                    }
                }
            }
            GarroRixMod.LOGGER.info("[GarroRix] enderchest: scanned {} slots, found {} matches, took {}x{}",
                    size, matched, total, target);
            // notHandled when nothing was taken lets the caller try another source; the second
            // argument to run is a fallback result, also notHandled.
            return total > 0 ? SourceResult.ok(total) : SourceResult.notHandled();
        }, SourceResult.notHandled());
    }
}
