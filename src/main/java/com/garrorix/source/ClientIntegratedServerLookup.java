package com.garrorix.source;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Client-only single-player → matching equivalent on ServerPlayer.
 *
 * Only reached via reflection from SourceServerAccess, so dedicated servers never load it.
 * Referencing Minecraft class on a server JVM would throw NoClassDefFoundError.
 */
public final class ClientIntegratedServerLookup {

    /**
     * Returns the ServerPlayer counterpart of the client Player in single-player.
     * Returns null when not in single-player world (server null, or counterpart lookup miss).
     */
    public static ServerPlayer lookup(Player clientPlayer) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return null;
        IntegratedServer singleplayerServer = mc.getSingleplayerServer();
        // This is null when connected to a remote server, because there is then no local
        // integrated server.
        if (singleplayerServer == null) return null;
        // The integrated server shares this JVM, so its player list can be searched by the client
        // player's UUID. A miss returns null.
        return singleplayerServer.getPlayerList().getPlayer(clientPlayer.getUUID());
    }

    /**
     * Static lookup only; never instantiated.
     */
    private ClientIntegratedServerLookup() {}
}
