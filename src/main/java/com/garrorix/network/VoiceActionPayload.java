package com.garrorix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Voice-block request payload.
 * Client -> Server: mod:item + amount
 */
public record VoiceActionPayload(String id, int amount) implements CustomPacketPayload {

    /**
     * Channel garrorix:voice_action is only for requests. Results travel on their own id, and
     * both sides must agree on the name.
     */
    public static final Type<VoiceActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("garrorix", "voice_action"));

    /**
     * The wire order is a UTF-8 id, then a VarInt amount. VAR_INT also carries negatives, so the
     * amount is not range-checked here.
     */
    public static final StreamCodec<FriendlyByteBuf, VoiceActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, VoiceActionPayload::id,
                    ByteBufCodecs.VAR_INT, VoiceActionPayload::amount,
                    VoiceActionPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
