package com.garrorix;

import com.garrorix.source.SourceConfigs;
import com.garrorix.source.SourceManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import stubs.host.Game;

/**
 * Starts the game with the mod, the way the start class does, in a clean game folder; each test
 * class runs in a JVM of its own. Before each test the player is back in survival with an empty
 * inventory and the sources have their defaults.
 */
public abstract class GameTest {

    @BeforeAll
    static void startGame() throws IOException {
        Path config = Paths.get("config");
        if (Files.exists(config)) {
            try (Stream<Path> files = Files.walk(config)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        Game.start();
    }

    @BeforeEach
    void resetPlayerAndSources() {
        ServerPlayer player = Game.player();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().selected = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, ItemStack.EMPTY);
        for (int i = 0; i < player.getEnderChestInventory().getContainerSize(); i++) {
            player.getEnderChestInventory().setItem(i, ItemStack.EMPTY);
        }
        SourceConfigs configs = SourceManager.getInstance().configs();
        String[] names = {"inventory", "curio", "enderchest", "shulkerbox", "ae2", "tomsstorage", "nearbychest"};
        for (int i = 0; i < names.length; i++) {
            configs.setEnabled(names[i], true);
            configs.setPriority(names[i], i + 1);
        }
        configs.setRadius("tomsstorage", 8);
        configs.setRadius("nearbychest", 16);
        Game.tick();
    }

    /** One action as the start class reads it; returns what the player sees after it. */
    protected static List<String> act(String action) {
        return Game.act(action);
    }

    protected static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id));
    }

    protected static ItemStack stack(String id, int count) {
        return new ItemStack(item(id), count);
    }

    /** How many of the item the player's whole inventory holds. */
    protected static int count(String id) {
        int n = 0;
        for (int i = 0; i < Game.player().getInventory().getContainerSize(); i++) {
            ItemStack s = Game.player().getInventory().getItem(i);
            if (s.is(item(id))) n += s.getCount();
        }
        return n;
    }
}
