// Stand-in for the Fabric API (1.21.1): only the members this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The codecs of one direction; payloads cross the connection as the bytes they encode to. */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<FriendlyByteBuf> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<FriendlyByteBuf> S2C = new PayloadTypeRegistry<>();

    private final Map<ResourceLocation, StreamCodec<FriendlyByteBuf, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<FriendlyByteBuf> playC2S() { return C2S; }
    public static PayloadTypeRegistry<FriendlyByteBuf> playS2C() { return S2C; }

    /**
     * Returns nothing in this stub, while Fabric's register returns the registered type-and-codec
     * pair (TypeAndCodec).
     */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(type.id())) throw new IllegalArgumentException("Payload type already registered: " + type.id());
        codecs.put(type.id(), (StreamCodec<FriendlyByteBuf, T>) codec);
    }

    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload) {
        var codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + payload.type().id());
        FriendlyByteBuf buf = FriendlyByteBuf.buffer();
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.unwrap().readableBytes()];
        buf.unwrap().readBytes(bytes);
        return bytes;
    }

    public CustomPacketPayload decode(ResourceLocation id, byte[] bytes) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        CustomPacketPayload payload = codecs.get(id).decode(buf);
        if (buf.unwrap().isReadable()) throw new IllegalStateException("Payload " + id + " was larger than expected");
        return payload;
    }
}
