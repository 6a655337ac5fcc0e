/*
 * Creates the mod's single Forge SimpleChannel, "garrorix:main", and registers both voice packet
 * types on it. A peer is accepted only if it reports exactly the same protocol string. register
 * must run on both sides so that each message class gets the same numeric id.
 */
package com.garrorix.network;

import com.garrorix.GarroRixMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Forge 网络通道注册表。
 *
 * <p>每个消息类型（{@link VoiceActionPacket} / {@link VoiceActionResultPacket}）
 * 通过 {@link #CHANNEL} 注册一次；注册顺序决定 packet id。
 */
public final class VoiceNetwork {
    /**
     * Both accept predicates compare against this string, so changing it makes this build refuse
     * peers that still use the old value.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("garrorix", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Ids are handed out in call order: VoiceActionPacket gets 0 and VoiceActionResultPacket gets
     * 1. Reordering the calls in register changes these ids.
     */
    private static int nextId = 0;

    /**
     * 注册所有消息类型。
     */
    public static void register() {
        CHANNEL.registerMessage(nextId++, VoiceActionPacket.class,
                VoiceActionPacket::encode, VoiceActionPacket::decode, VoiceActionPacket::handle);
        CHANNEL.registerMessage(nextId++, VoiceActionResultPacket.class,
                VoiceActionResultPacket::encode, VoiceActionResultPacket::decode, VoiceActionResultPacket::handle);

        GarroRixMod.LOGGER.info("[GarroRix] network channel registered (forge, protocol {})", PROTOCOL_VERSION);
    }

    private VoiceNetwork() {
    }
}
