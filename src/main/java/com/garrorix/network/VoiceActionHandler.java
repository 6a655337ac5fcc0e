/*
 * Takes a player's item request on the server and shows the answer to that player on the client.
 * On the server, work is moved to the game thread, requests without a ServerPlayer are dropped,
 * the id is resolved to an Item, and SourceManager.takeAny is asked for the items. The result goes
 * back as a VoiceActionResultPayload carrying success, amount, reason and a translated display
 * name. On the client, that payload becomes one action-bar line plus a log entry.
 * VoiceNetworkRegistration sends each direction to one of the two entry points.
 */
package com.garrorix.network;

import com.garrorix.GarroRixMod;
import com.garrorix.source.SourceManager;
import com.garrorix.source.SourceResult;
import com.garrorix.util.ItemResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * End-to-end network action.
 *
 * On server: payload.id == "mod:item" -> SourceManager.takeAny -> reply with result.
 * On client: display a small HUD message + log.
 */
public final class VoiceActionHandler {

    // =====================================================================
    // Server-side handler
    // =====================================================================

    public static void handleDataOnServer(VoiceActionPayload payload, IPayloadContext ctx) {
        // enqueueWork defers the body from the network thread to the main server thread, so player
        // and inventory state are read and changed on the thread that owns them.
        ctx.enqueueWork(() -> {
            Player p = ctx.player();
            // Without a ServerPlayer there is no server-side inventory to take from, and no reply
            // is sent.
            if (!(p instanceof ServerPlayer sp)) {
                GarroRixMod.LOGGER.warn("[GarroRix] voice action without server player, dropped");
                return;
            }
            String id = payload.id();
            int amount = payload.amount();
            GarroRixMod.LOGGER.info("[GarroRix] server got voice action from '{}': '{}' x{} (creative={})",
                    sp.getGameProfile().getName(), id, amount, sp.isCreative());

            // Creative→1, survival→requested amount.
            int requested = sp.isCreative() ? 1 : amount;

            Item item = ItemResolver.resolve(id);
            // An unknown id is answered at once with success false and amount 0, and the raw id
            // fills both the message and the display name; no source is consulted.
            if (item == null) {
                ctx.reply(new VoiceActionResultPayload(false, 0, "未找到物品: " + id, id));
                return;
            }
            // The translation is resolved here, so the client receives plain text rather than a
            // translation key.
            String displayName = Component.translatable(item.getDescriptionId()).getString();

            // The reply copies success, amountTaken and reason from the source result unchanged,
            // and swaps the id for the readable name.
            SourceResult result = SourceManager.getInstance().takeAny(sp, id, requested);
            GarroRixMod.LOGGER.info("[GarroRix] server takeAny '{}' x{} -> success={} amount={} reason={}",
                    id, requested, result.success(), result.amountTaken(), result.reason());
            ctx.reply(new VoiceActionResultPayload(
                    result.success(), result.amountTaken(), result.reason(), displayName));
        });
    }

    // =====================================================================
    // Client-side handler
    // =====================================================================

    public static void handleDataOnClient(VoiceActionResultPayload payload, IPayloadContext ctx) {
        // Client packets also arrive off the main thread, so showing the result is deferred to the
        // client thread.
        ctx.enqueueWork(() -> showResult(payload));
    }

    /**
     * Shows a result on the action bar; the NeoForge and Fabric receivers both call this on the
     * client thread.
     */
    public static void showResult(VoiceActionResultPayload payload) {
        // A null name becomes empty, so the messages below never contain the text "null".
        String name = payload.displayName() == null ? "" : payload.displayName();
        Component line;
        // For example, success with name Stone and amount 16 ends in "Stone x16". A failure with a
        // reason reads "reason: name", and a failure without one uses a fixed not-found prefix.
        if (payload.success()) {
            line = Component.literal("已获取: " + name + " x" + payload.amountTaken());
        } else if (payload.reason() != null) {
            line = Component.literal(payload.reason() + ": " + name);
        } else {
            line = Component.literal("未找到: " + name);
        }
        var mc = Minecraft.getInstance();
        // With no local player, for example before a world is loaded, nothing is shown, but the
        // result is still logged.
        if (mc.player != null) {
            // The true flag puts the line on the action bar instead of in chat.
            mc.player.displayClientMessage(line, true);
        }
        GarroRixMod.LOGGER.info("[GarroRix] client got result: success={} amount={} reason={} name={}",
                payload.success(), payload.amountTaken(), payload.reason(), name);
    }

    private VoiceActionHandler() {}
}
