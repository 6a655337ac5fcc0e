// Stand-in for the game itself (the Minecraft 1.21.1 client with its integrated server, started by
// Fabric Loader): loads the mod's entrypoints from fabric.mod.json, creates the world and a survival
// player at 0 64 0, and plays the player's part: chat lines, keys, clicks and ticks in, what the
// player sees out. Its main reads one action a line from standard input.
package stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class Game {
    private static Minecraft mc;
    private static IntegratedServer server;
    private static ServerPlayer player;
    private static final Queue<Runnable> toServer = new ConcurrentLinkedQueue<>();
    private static final Queue<Runnable> toClient = new ConcurrentLinkedQueue<>();
    private static int chatShown;
    private static int overlayShown;
    private static List<String> hudShown = List.of();
    private static List<String> screenShown = List.of();

    private Game() {}

    /** Starts the game once: registries, the mods' entrypoints (main, then client), the world. */
    public static synchronized void start() {
        if (mc != null) return;
        Thread thread = Thread.currentThread();
        Bootstrap.bootStrap();
        mc = new Minecraft(thread);
        runEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        runEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        // The server shares the client's thread, so its execute runs a task at once instead of
        // queuing it, where the game's integrated server runs on a thread of its own.
        server = new IntegratedServer(thread);
        mc.setSingleplayerServer(server);
        // The UUID hashes the bare name, where the game's offline players hash OfflinePlayer: and
        // the name, so the two differ.
        player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        mc.player = new LocalPlayer(player);
    }

    private static <T> List<T> runEntrypoints(String key, Class<T> type) {
        List<T> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(Game.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (var in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has(key)) continue;
                    for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                        // An object entry gives only its value, its adapter unused, and each name
                        // must be a class built with its no-argument constructor; Fabric Loader
                        // also takes Class::member names, which fail here with the exception
                        // below.
                        String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                        found.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the " + key + " entrypoints", e);
        }
        return found;
    }

    public static Minecraft client() { return mc; }
    public static IntegratedServer server() { return server; }
    public static ServerPlayer player() { return player; }

    /** A chat line: a command goes through the client's command hook first, then to the server. */
    public static List<String> chat(String line) {
        if (line.startsWith("/")) {
            String command = line.substring(1);
            if (ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) {
                // Each command the hook lets through gets the same fixed reply line back, as no
                // command is run, where the game's server would run it.
                toServer.add(() -> tellClient("未知或不完整的命令，错误见下: " + command));
            }
        } else {
            toServer.add(() -> tellClient("<" + player.getGameProfile().getName() + "> " + line));
        }
        return tick();
    }

    public static List<String> press(String key) { return setKey(key, true); }
    public static List<String> release(String key) { return setKey(key, false); }

    private static List<String> setKey(String name, boolean down) {
        KeyMapping key = KeyMapping.byName(name);
        if (key == null) return List.of("no key mapping named " + name);
        // While a screen is open, a pressed key goes to the screen, not to the key mappings.
        if (!down || mc.screen == null) key.setDown(down);
        return tick();
    }

    /** Clicks the n-th button (from 1) of the open screen. */
    public static List<String> click(int n) {
        if (mc.screen == null) return List.of("no screen is open");
        List<Button> buttons = new ArrayList<>();
        for (AbstractWidget w : mc.screen.children()) if (w instanceof Button b) buttons.add(b);
        if (n < 1 || n > buttons.size()) return List.of("the screen has buttons 1 to " + buttons.size());
        // Presses the button even when it is inactive or hidden, which a mouse click in the game
        // would skip.
        buttons.get(n - 1).onPress();
        return tick();
    }

    /** One game tick: the client, then the server, then what the server sent back. */
    public static List<String> tick() {
        clientReceive();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        server.tickServer();
        for (Runnable r; (r = toServer.poll()) != null; ) r.run();
        clientReceive();
        return seen();
    }

    private static void clientReceive() {
        mc.runAllTasks();
        for (Runnable r; (r = toClient.poll()) != null; ) r.run();
    }

    private static void tellClient(String text) {
        toClient.add(() -> mc.gui.addChatMessage(Component.literal(text)));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        byte[] bytes = PayloadTypeRegistry.playC2S().encode(payload);
        toServer.add(() -> ServerPlayNetworking.receive(
                PayloadTypeRegistry.playC2S().decode(payload.type().id(), bytes), player));
    }

    public static void sendToClient(CustomPacketPayload payload) {
        byte[] bytes = PayloadTypeRegistry.playS2C().encode(payload);
        toClient.add(() -> ClientPlayNetworking.receive(PayloadTypeRegistry.playS2C().decode(payload.type().id(), bytes)));
    }

    /** What changed for the player since the last look: new chat lines, the action bar, the HUD, the screen. */
    private static List<String> seen() {
        List<String> out = new ArrayList<>();
        List<String> chat = mc.gui.chat;
        for (String s : chat.subList(chatShown, chat.size())) out.add("chat: " + plain(s));
        chatShown = chat.size();
        if (mc.gui.getOverlayVersion() != overlayShown) {
            overlayShown = mc.gui.getOverlayVersion();
            out.add("action bar: " + plain(mc.gui.getOverlayMessage()));
        }
        GuiGraphics hud = new GuiGraphics();
        // The HUD is drawn on each look with a tick progress of 1 whatever is asked, where the
        // game draws it each frame with a changing progress.
        HudRenderCallback.EVENT.invoker().onHudRender(hud, runsNormally -> 1f);
        if (!hud.lines().equals(hudShown)) {
            hudShown = hud.lines();
            if (hudShown.isEmpty()) out.add("hud: (empty)");
            hudShown.forEach(l -> out.add("hud: " + plain(l)));
        }
        List<String> screen = List.of();
        if (mc.screen != null) {
            GuiGraphics g = new GuiGraphics();
            mc.screen.render(g, 0, 0, 1f);
            screen = g.lines();
        }
        if (!screen.equals(screenShown)) {
            if (screen.isEmpty()) out.add("screen: (closed)");
            else out.add("screen:");
            screen.forEach(l -> out.add("  " + plain(l)));
        }
        screenShown = screen;
        return out;
    }

    /** Drops the colour codes (§ and one character), which the player sees as colours. */
    private static String plain(String s) { return s == null ? "" : s.replaceAll("§.", ""); }

    public static List<String> act(String line) {
        String[] parts = line.split("\\s+", 2);
        switch (parts[0]) {
            case "tick": return tick();
            case "press": return parts.length < 2 ? List.of("usage: press <key mapping>") : press(parts[1]);
            case "release": return parts.length < 2 ? List.of("usage: release <key mapping>") : release(parts[1]);
            case "click":
                try {
                    return click(Integer.parseInt(parts[1].trim()));
                } catch (RuntimeException e) {
                    return List.of("usage: click <button number>");
                }
            default: return chat(line);
        }
    }

    public static void main(String[] args) throws Exception {
        play(System.in, new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
    }

    /** Starts the game, then performs each line of the input as an action and prints what is seen. */
    public static void play(InputStream input, PrintStream out) throws IOException {
        start();
        out.println("Game started: a survival player at 0 64 0. One action a line: a chat line or /command,"
                + " press <key>, release <key>, click <n>, tick.");
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            out.println("> " + line);
            act(line).forEach(out::println);
        }
    }
}
