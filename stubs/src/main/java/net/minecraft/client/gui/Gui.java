// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The in-game overlay: the chat lines and the action-bar message. */
public class Gui {
    public final List<String> chat = new ArrayList<>();
    private String overlayMessage;
    private int overlayVersion;

    public void addChatMessage(Component message) { chat.add(message.getString()); }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message.getString();
        overlayVersion++;
    }

    public String getOverlayMessage() { return overlayMessage; }
    public int getOverlayVersion() { return overlayVersion; }
}
