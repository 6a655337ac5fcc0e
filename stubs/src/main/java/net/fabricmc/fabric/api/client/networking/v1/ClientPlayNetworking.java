// Stand-in for the Fabric API (1.21.1): only the members this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import stubs.host.Game;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Passes the payload straight to the host, skipping the checks Fabric's send makes in this
     * method: Fabric rejects a null payload and throws IllegalStateException when the client has
     * no server connection.
     */
    public static void send(CustomPacketPayload payload) { Game.sendToServer(payload); }

    /** Called by the host on the client thread with a payload that arrived from the server. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) return;
        Minecraft client = Minecraft.getInstance();
        handler.receive(payload, new Context() {
            @Override public Minecraft client() { return client; }
            @Override public LocalPlayer player() { return client.player; }
            @Override public PacketSender responseSender() { return ClientPlayNetworking::send; }
        });
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public interface Context {
        Minecraft client();
        LocalPlayer player();
        PacketSender responseSender();
    }

    private ClientPlayNetworking() {}
}
