/*
 * Runs client-side setup when Fabric starts the client: logs startup, then registers key bindings,
 * client events, the voice HUD overlay and voice networking.
 */
package com.garrorix.client;

import com.garrorix.GarroRixMod;
import com.garrorix.net.VoiceClientNetwork;

import net.fabricmc.api.ClientModInitializer;

public class GarroRixClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        GarroRixMod.LOGGER.info("GarroRix initializing (fabric, client side)...");
        KeyBindings.register();
        ClientEvents.register();
        VoiceHudOverlay.register();
        VoiceClientNetwork.registerClient();
    }
}
