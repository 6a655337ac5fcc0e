package com.garrorix.source;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Safe access point for ServerPlayer.
 *
 * Server side: the player is already a ServerPlayer.
 * Client side: only Minecraft.getSingleplayerServer() exists (single-player equivalent);
 *              true multiplayer client has no ServerPlayer — return null.
 *
 * To avoid "referencing net.minecraft.client.* on a dedicated server throws NoClassDefFoundError",
 * all client access is loaded via reflection — calling Class.forName only on the client path;
 * server side returns early via instanceof without touching Minecraft class.
 */
public final class SourceServerAccess {

    private SourceServerAccess() {}

    /**
     * The class is named by a string, so nothing here links to client classes. Renaming that class
     * silently turns every lookup into null.
     */
    private static final String CLIENT_LOOKUP_CLASS = "com.garrorix.source.ClientIntegratedServerLookup";

    public static ServerPlayer getServerPlayer(Player clientPlayer) {
        if (clientPlayer == null) return null;
        // A server player returns here, before any reflection, so a dedicated server never loads
        // the client class.
        if (clientPlayer instanceof ServerPlayer sp) return sp;
        // Client side: load via reflection, only reach here if Minecraft exists on client JVM.
        try {
            Class<?> lookup = Class.forName(CLIENT_LOOKUP_CLASS);
            return (ServerPlayer) lookup.getMethod("lookup", Player.class)
                    .invoke(null, clientPlayer);
        } catch (Throwable t) {
            // Any failure, including a missing class, a linkage error or an invoke exception,
            // returns null. The caller cannot tell this apart from "not single-player".
            return null;
        }
    }
}
