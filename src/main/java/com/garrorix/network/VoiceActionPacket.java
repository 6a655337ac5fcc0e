/*
 * Carries a spoken item or block id and a requested count from the client to the server, and
 * answers with a VoiceActionResultPacket sent only to the requesting player. encode and decode
 * write and read the id as a UTF string followed by the count as a varint, so the two must keep
 * that order. handle runs the actual work later on the server thread: it resolves the id to an
 * Item, asks SourceManager to take the items for the sender, and replies with the outcome.
 */
package com.garrorix.network;

import com.garrorix.GarroRixMod;
import com.garrorix.source.SourceManager;
import com.garrorix.source.SourceResult;
import com.garrorix.util.ItemResolver;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C -> S：客户端把识别到的方块/物品 ID 发给服务端以取物。
 */
public class VoiceActionPacket {
    private final String id;
    private final int amount;

    public VoiceActionPacket(String id, int amount) {
        this.id = id;
        this.amount = amount;
    }

    public static void encode(VoiceActionPacket msg, FriendlyByteBuf buf) {
        // A null id is sent as an empty string, so decode always yields a non-null id.
        buf.writeUtf(msg.id == null ? "" : msg.id);
        buf.writeVarInt(msg.amount);
    }

    public static VoiceActionPacket decode(FriendlyByteBuf buf) {
        return new VoiceActionPacket(buf.readUtf(), buf.readVarInt());
    }

    public static void handle(VoiceActionPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sp = ctx.getSender();
        // With no sending player there is nobody to give items to or reply to, so the packet is
        // logged, marked handled and dropped.
        if (sp == null) {
            GarroRixMod.LOGGER.warn("[GarroRix] voice action without sender, dropped");
            ctx.setPacketHandled(true);
            return;
        }
        // enqueueWork defers the lookup and take to the main server thread; handle itself returns
        // right away and marks the packet handled.
        ctx.enqueueWork(() -> {
            try {
                String id = msg.id;
                // Creative players always request 1; otherwise counts below 1 are raised to 1,
                // e.g. amount 0 or -5 gives 1, while 32 stays 32.
                int amount = msg.amount;
                GarroRixMod.LOGGER.info("[GarroRix] server got voice action from '{}': '{}' x{} (creative={})",
                        sp.getGameProfile().getName(), id, amount, sp.isCreative());

                // 创造模式只取 1 个
                int requested = sp.isCreative() ? 1 : Math.max(1, amount);

                Item item = ItemResolver.resolve(id);
                // An unknown id is reported as a failure with 0 taken, using the raw id as the
                // display name because there is no item to name.
                if (item == null) {
                    reply(sp, new VoiceActionResultPacket(false, 0, "未找到物品: " + id, id));
                    return;
                }
                // The translated name is resolved on the server and shipped as plain text in the
                // reply.
                String displayName = Component.translatable(item.getDescriptionId()).getString();

                SourceResult result = SourceManager.getInstance().takeAny(sp, id, requested);

                GarroRixMod.LOGGER.info("[GarroRix] server takeAny '{}' x{} -> success={} amount={} reason={}",
                        id, requested, result.success(), result.amountTaken(), result.reason());

                reply(sp, new VoiceActionResultPacket(result.success(), result.amountTaken(),
                        result.reason(), displayName));
            } catch (Throwable t) {
                // Any error inside the queued work is only logged, so in that case the client gets
                // no reply at all.
                GarroRixMod.LOGGER.error("[GarroRix] server voice action failed: " + msg.id, t);
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Send failures are caught here so they cannot escape the queued task.
     */
    private static void reply(ServerPlayer sp, VoiceActionResultPacket packet) {
        try {
            VoiceNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), packet);
        } catch (Throwable t) {
            GarroRixMod.LOGGER.error("[GarroRix] failed to send result packet", t);
        }
    }
}
