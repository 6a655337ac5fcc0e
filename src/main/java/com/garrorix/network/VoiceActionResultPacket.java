/*
 * Carries the outcome of a take request from the server back to one client: a success flag, the
 * count taken, an optional reason and an optional display name. encode writes these four fields in
 * a fixed order, and decode must read them in that same order. The two optional strings each get a
 * boolean presence flag, written by writeNullableUtf and read by readNullableUtf. On the client,
 * handle turns the result into a single action-bar line.
 */
package com.garrorix.network;

import com.garrorix.GarroRixMod;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.network.NetworkEvent;

/**
 * S -> C：返回取物结果。只发给请求的玩家。
 *
 * <p>字段：success / amountTaken / reason / displayName。
 */
public class VoiceActionResultPacket {
    private final boolean success;
    private final int amountTaken;
    private final String reason;
    private final String displayName;

    public VoiceActionResultPacket(boolean success, int amountTaken, String reason, String displayName) {
        this.success = success;
        this.amountTaken = amountTaken;
        this.reason = reason;
        this.displayName = displayName;
    }

    public static void encode(VoiceActionResultPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.success);
        buf.writeVarInt(msg.amountTaken);
        writeNullableUtf(buf, msg.reason);
        writeNullableUtf(buf, msg.displayName);
    }

    public static VoiceActionResultPacket decode(FriendlyByteBuf buf) {
        boolean success = buf.readBoolean();
        int amountTaken = buf.readVarInt();
        String reason = readNullableUtf(buf);
        String displayName = readNullableUtf(buf);
        return new VoiceActionResultPacket(success, amountTaken, reason, displayName);
    }

    public static void handle(VoiceActionResultPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The packet is acted on only when it arrives on the client side; anywhere else it is
        // ignored but still marked handled.
        if (ctx.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
            ctx.enqueueWork(() -> {
                try {
                    // A missing name is shown as an empty string rather than "null".
                    String name = msg.displayName == null ? "" : msg.displayName;
                    Component line;
                    // On success the line shows the name and count, e.g. name "Stone" with 3 taken
                    // ends in "Stone x3". On failure the reason is used when present, otherwise a
                    // fixed not-found prefix.
                    if (msg.success) {
                        line = Component.literal("已获取: " + name + " x" + msg.amountTaken);
                    } else if (msg.reason != null) {
                        line = Component.literal(msg.reason + ": " + name);
                    } else {
                        line = Component.literal("未找到: " + name);
                    }
                    Minecraft mc = Minecraft.getInstance();
                    // If no local player exists yet, the message is skipped, but the result is
                    // still logged.
                    if (mc.player != null) {
                        // Passing true shows the text on the action bar instead of in chat.
                        mc.player.displayClientMessage(line, true);
                    }
                    GarroRixMod.LOGGER.info("[GarroRix] client got result: success={} amount={} reason={} name={}",
                            msg.success, msg.amountTaken, msg.reason, name);
                } catch (Throwable t) {
                    GarroRixMod.LOGGER.error("[GarroRix] client result handling failed", t);
                }
            });
        }
        ctx.setPacketHandled(true);
    }

    /**
     * A null value writes only a false flag; a non-null value writes true and then the string.
     */
    private static void writeNullableUtf(FriendlyByteBuf buf, String value) {
        if (value == null) {
            buf.writeBoolean(false);
        } else {
            buf.writeBoolean(true);
            buf.writeUtf(value);
        }
    }

    /**
     * Mirrors writeNullableUtf: the flag decides whether a string follows.
     */
    private static String readNullableUtf(FriendlyByteBuf buf) {
        return buf.readBoolean() ? buf.readUtf() : null;
    }
}
