// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

/** The client; the host creates it once. Its GUI is 427 x 240 scaled pixels. */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public LocalPlayer player;
    public Screen screen;
    private IntegratedServer singleplayerServer;
    private final Thread clientThread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(Thread clientThread) {
        this.clientThread = clientThread;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(IntegratedServer server) { singleplayerServer = server; }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, 427, 240);
    }

    /** Runs the task now on the client thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
