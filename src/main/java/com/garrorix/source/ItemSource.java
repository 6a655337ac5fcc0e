package com.garrorix.source;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Item source interface - both client and server call through here.
 *
 * Whether each source behaves "server-side grant" or "client-only soft optimistic"
 * is determined by overriding {@link #isAvailable()}:
 *   - server-side real clear: return player instanceof ServerPlayer
 *   - client-only soft optimistic: return true
 */
public interface ItemSource {

    /** Machine-friendly name, used as the config key. */
    String name();

    /** Display name for GUI rendering */
    Component displayName();

    /** true = currently available in this environment. Client returning true means optimistic, not execution. */
    boolean isAvailable();

    /**
     * Attempt to take (consume / optimistically consume) {@code amount} items with the given id.
     *
     * Server-side: perform the real clear, return success or failure.
     * Client-side: only return "supported" (success=true); the real clear is executed by server and sync-ed back.
     * Source has no matching item on any side: return fail + return a clear reason string.
     */
    SourceResult take(Player player, String itemId, int amount);
}
