package com.garrorix.client;

import com.garrorix.debug.DebugCommands;
import com.garrorix.debug.SourceCommands;
import com.garrorix.match.ItemMatcher;
import com.garrorix.net.VoiceClientNetwork;
import com.garrorix.util.InventoryUtil;
import com.garrorix.util.ItemResolver;
import com.garrorix.voice.RecognitionResult;
import com.garrorix.voice.SpeechRecognizer;
import com.garrorix.voice.VoiceRecorder;

import javax.sound.sampled.LineUnavailableException;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * Client hooks: /garrorix commands, the settings key, and the talk and learn keys (record while
 * held, recognize when let go).
 */
public final class ClientEvents {

    private static final VoiceRecorder RECORDER = new VoiceRecorder();
    private static volatile boolean recognizing;
    private static boolean keyWasDown;
    private static boolean learnMode;

    private ClientEvents() {}

    public static boolean isRecording() {
        return RECORDER.isRecording();
    }

    public static boolean isRecognizing() {
        return recognizing;
    }

    public static void register() {
        // A command that either handler takes is kept from the server.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command ->
                !(SourceCommands.handleCommand("/" + command) || DebugCommands.handleCommand("/" + command)));
        ClientTickEvents.END_CLIENT_TICK.register(ClientEvents::onTick);
    }

    private static void onTick(Minecraft mc) {
        while (KeyBindings.CONFIG.consumeClick()) {
            mc.setScreen(new GarroRixConfigScreen(mc.screen));
        }
        if (mc.player == null) return;
        boolean down = KeyBindings.TALK.isDown() || KeyBindings.LEARN.isDown();
        if (down && !keyWasDown && !recognizing) {
            learnMode = KeyBindings.LEARN.isDown();
            try {
                RECORDER.start();
            } catch (LineUnavailableException e) {
                actionBar(mc, "§c麦克风不可用: " + e.getMessage());
            }
        } else if (!down && keyWasDown && RECORDER.isRecording()) {
            recognize(mc, RECORDER.stop(), learnMode);
        }
        keyWasDown = down;
    }

    private static void recognize(Minecraft mc, byte[] pcm, boolean learn) {
        if (!SpeechRecognizer.isModelPresent()) {
            actionBar(mc, "§c未找到语音模型，请把 Vosk 模型放到 " + SpeechRecognizer.modelDir());
            return;
        }
        recognizing = true;
        SpeechRecognizer.recognizeAsync(pcm).whenComplete((result, error) -> mc.execute(() -> {
            recognizing = false;
            if (error != null) {
                actionBar(mc, "§c语音识别失败: " + error.getMessage());
            } else {
                onRecognized(result, learn);
            }
        }));
    }

    /**
     * Runs on the client thread with what was heard: learn binds the best candidate to the held
     * item; otherwise the matched item is requested from the server, one default stack.
     */
    public static void onRecognized(RecognitionResult result, boolean learn) {
        Minecraft mc = Minecraft.getInstance();
        DebugCommands.setLastResult(result);
        if (result == null || result.alternatives().isEmpty()) {
            actionBar(mc, "§e没有听清，请再说一次");
            return;
        }
        if (learn) {
            DebugCommands.handleCommand("/garrorix bind 1");
            return;
        }
        String id = ItemMatcher.match(result.alternatives());
        if (id == null) {
            actionBar(mc, "§e听到「" + result.alternatives().get(0) + "」，没有对应的物品");
            return;
        }
        Item item = ItemResolver.resolve(id);
        VoiceClientNetwork.send(id, item == null ? 1 : InventoryUtil.getDefaultMaxStackSize(item));
    }

    private static void actionBar(Minecraft mc, String text) {
        if (mc.player != null) mc.player.displayClientMessage(Component.literal(text), true);
    }
}
