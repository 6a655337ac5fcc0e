package com.garrorix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> Client: result of a voice-block click.
 *
 * The success flag + amountTaken, plus an optional failure reason + display name,
 * are carried to the client so it can render appropriate feedback (HUD message,
 * log, etc.).
 */
public record VoiceActionResultPayload(
        boolean success,
        int amountTaken,
        String reason,
        String displayName
) implements CustomPacketPayload {

    /**
     * This is a separate channel from the request, so each payload type gets its own handler.
     */
    public static final Type<VoiceActionResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("garrorix", "voice_action_result"));

    // Nullable UTF-8 string codec: BOOL(present) + UTF-8 string.
    private static final StreamCodec<FriendlyByteBuf, String> NULLABLE_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(FriendlyByteBuf buf) {
            // The flag is read first, then the string only if it is present. This must mirror
            // encode exactly, or every field after it is misread.
            return buf.readBoolean() ? buf.readUtf() : null;
        }
        @Override
        public void encode(FriendlyByteBuf buf, String value) {
            // Null is written as one false flag with no string, so decode gives null back rather
            // than an empty string.
            if (value == null) {
                buf.writeBoolean(false);
            } else {
                buf.writeBoolean(true);
                buf.writeUtf(value);
            }
        }
    };

    /**
     * The wire order is BOOL, VarInt, then two nullable strings. Both reason and displayName may
     * be null, which STRING_UTF8 could not carry.
     */
    public static final StreamCodec<FriendlyByteBuf, VoiceActionResultPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, VoiceActionResultPayload::success,
                    ByteBufCodecs.VAR_INT, VoiceActionResultPayload::amountTaken,
                    NULLABLE_UTF8, VoiceActionResultPayload::reason,
                    NULLABLE_UTF8, VoiceActionResultPayload::displayName,
                    VoiceActionResultPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
