package com.garrorix.net;

import com.garrorix.network.VoiceActionHandler;
import com.garrorix.network.VoiceActionPayload;
import com.garrorix.network.VoiceActionResultPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client side of the Fabric networking: sends requests and shows the server's answers.
 */
public final class VoiceClientNetwork {

    private VoiceClientNetwork() {}

    /** Fabric runs this receiver on the client thread. */
    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(VoiceActionResultPayload.TYPE,
                (payload, context) -> VoiceActionHandler.showResult(payload));
    }

    public static void send(String id, int amount) {
        ClientPlayNetworking.send(new VoiceActionPayload(id, amount));
    }
}
