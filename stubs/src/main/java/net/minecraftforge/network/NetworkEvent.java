// Stand-in for Forge (1.20.1) networking, enough for the Forge classes to compile.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public interface Context {
        ServerPlayer getSender();
        NetworkDirection getDirection();
        CompletableFuture<Void> enqueueWork(Runnable task);
        void setPacketHandled(boolean handled);
    }
}
