package com.garrorix;

import com.garrorix.action.VoiceActionService;
import com.garrorix.network.VoiceActionPayload;
import com.garrorix.network.VoiceActionResultPayload;
import com.garrorix.source.SourceManager;
import com.garrorix.source.impl.SourceAE2;
import com.garrorix.source.impl.SourceCurio;
import com.garrorix.source.impl.SourceEnderChest;
import com.garrorix.source.impl.SourceInventory;
import com.garrorix.source.impl.SourceNearbyChest;
import com.garrorix.source.impl.SourceShulkerBox;
import com.garrorix.source.impl.SourceTomsStorage;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric main entrypoint: registers the item sources, both payload types and the server receiver.
 */
public class GarroRixMod implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("garrorix");

    @Override
    public void onInitialize() {
        LOGGER.info("GarroRix initializing (fabric)...");
        SourceManager manager = SourceManager.getInstance();
        manager.register(new SourceInventory());
        manager.register(new SourceCurio());
        manager.register(new SourceEnderChest());
        manager.register(new SourceShulkerBox());
        manager.register(new SourceAE2());
        manager.register(new SourceTomsStorage());
        manager.register(new SourceNearbyChest());

        PayloadTypeRegistry.playC2S().register(VoiceActionPayload.TYPE, VoiceActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(VoiceActionResultPayload.TYPE, VoiceActionResultPayload.STREAM_CODEC);
        // Fabric runs global receivers on the server thread.
        ServerPlayNetworking.registerGlobalReceiver(VoiceActionPayload.TYPE, (payload, context) -> {
            VoiceActionService.Outcome outcome =
                    VoiceActionService.execute(context.player(), payload.id(), payload.amount());
            context.responseSender().sendPacket(new VoiceActionResultPayload(
                    outcome.success(), outcome.amountTaken(), outcome.reason(), outcome.displayName()));
        });
    }
}
