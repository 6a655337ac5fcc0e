// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/** A netty buffer with the game's encodings: VarInt, and UTF-8 strings prefixed by their byte length. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public static FriendlyByteBuf buffer() { return new FriendlyByteBuf(Unpooled.buffer()); }

    public ByteBuf unwrap() { return source; }

    public FriendlyByteBuf writeBoolean(boolean b) { source.writeBoolean(b); return this; }
    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /**
     * No length limit here; the game throws EncoderException for a string over 32767 characters.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * Checks only the length against the readable bytes; the game also caps strings at 32767
     * characters and throws DecoderException.
     */
    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > source.readableBytes()) throw new IllegalStateException("Bad string length " + length);
        String s = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        return s;
    }
}
