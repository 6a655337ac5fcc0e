// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.util.thread.BlockableEventLoop;

/** The client; the host creates it once. Its GUI is 427 x 240 scaled pixels. */
public class Minecraft extends BlockableEventLoop {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public LocalPlayer player;
    public Screen screen;
    private IntegratedServer singleplayerServer;

    public Minecraft(Thread clientThread) {
        super(clientThread);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(IntegratedServer server) { singleplayerServer = server; }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, 427, 240);
    }
}
