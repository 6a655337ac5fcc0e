package com.garrorix.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.Minecraft;

/**
 * Shows above the hotbar that the microphone is listening, or that speech is being recognized.
 */
public final class VoiceHudOverlay {

    private VoiceHudOverlay() {}

    public static void register() {
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> {
            String text = ClientEvents.isRecording() ? "● 正在聆听…"
                    : ClientEvents.isRecognizing() ? "识别中…" : null;
            if (text != null) {
                graphics.drawCenteredString(Minecraft.getInstance().font, text,
                        graphics.guiWidth() / 2, graphics.guiHeight() - 72, 0xFF5555);
            }
        });
    }
}
