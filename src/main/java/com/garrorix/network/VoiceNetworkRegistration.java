/*
 * Registers the request and result payload types with NeoForge during mod-bus setup, both under
 * the garrorix namespace. Each type is accepted in both directions, and its handler passes it on
 * only when it arrives in the direction it is meant for. A payload arriving the other way is
 * logged and dropped.
 */
package com.garrorix.network;

import com.garrorix.GarroRixMod;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Both directions registered on a single registrar; each handler checks
 * the flow direction before dispatching.
 */
@EventBusSubscriber(modid = "garrorix", bus = EventBusSubscriber.Bus.MOD)
public class VoiceNetworkRegistration {

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads share the "garrorix" namespace that the TYPE ids also use.
        PayloadRegistrar registrar = event.registrar("garrorix");

        // playBidirectional lets either side receive this type, so the flow check below is the
        // only thing that keeps requests to the server.
        registrar.playBidirectional(
                VoiceActionPayload.TYPE,
                VoiceActionPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    // Only serverbound requests reach the server handler; a request that arrives
                    // at a client is logged and ignored.
                    if (ctx.flow().isServerbound()) {
                        VoiceActionHandler.handleDataOnServer(payload, ctx);
                    } else {
                        GarroRixMod.LOGGER.warn("[GarroRix] received request on client side?");
                    }
                }
        );

        registrar.playBidirectional(
                VoiceActionResultPayload.TYPE,
                VoiceActionResultPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    // Results are only handled when clientbound, so a client sending a result to
                    // the server cannot trigger any display logic there.
                    if (ctx.flow().isClientbound()) {
                        VoiceActionHandler.handleDataOnClient(payload, ctx);
                    } else {
                        GarroRixMod.LOGGER.warn("[GarroRix] received result on server side?");
                    }
                }
        );
    }
}
