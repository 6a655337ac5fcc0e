// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The single-player server, run by the client's own game. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Thread serverThread) { super(serverThread); }
}
