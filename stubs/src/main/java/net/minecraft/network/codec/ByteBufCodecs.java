// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(FriendlyByteBuf buf) { return buf.readBoolean(); }
        @Override public void encode(FriendlyByteBuf buf, Boolean v) { buf.writeBoolean(v); }
    };
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override public Integer decode(FriendlyByteBuf buf) { return buf.readVarInt(); }
        @Override public void encode(FriendlyByteBuf buf, Integer v) { buf.writeVarInt(v); }
    };
    /**
     * No length cap of its own, unlike the game's, which limits strings to 32767 characters.
     */
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override public String decode(FriendlyByteBuf buf) { return buf.readUtf(); }
        @Override public void encode(FriendlyByteBuf buf, String v) { buf.writeUtf(v); }
    };

    private ByteBufCodecs() {}
}
