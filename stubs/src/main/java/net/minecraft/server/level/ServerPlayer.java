// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.level.GameType;

/**
 * Keeps Player's empty displayClientMessage, so messages are dropped; the game's ServerPlayer
 * sends them to the client.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile, new Inventory(), new PlayerEnderChestContainer());
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public void setGameMode(GameType mode) { gameMode = mode; }
    public GameType gameMode() { return gameMode; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
}
