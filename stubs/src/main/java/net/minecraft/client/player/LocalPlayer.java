// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The client's player. It shows the server player's inventory and game mode directly, which
 * stands in for the game's inventory sync.
 */
public class LocalPlayer extends Player {
    private final ServerPlayer mirrored;

    public LocalPlayer(ServerPlayer mirrored) {
        super(null, mirrored.getGameProfile(), mirrored.getInventory(), mirrored.getEnderChestInventory());
        this.mirrored = mirrored;
    }

    @Override public boolean isCreative() { return mirrored.isCreative(); }

    @Override public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) Minecraft.getInstance().gui.setOverlayMessage(message, false);
        else Minecraft.getInstance().gui.addChatMessage(message);
    }
}
