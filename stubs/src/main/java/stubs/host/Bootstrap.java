// Stand-in for the game's bootstrap: fills the block and item registries and the zh_cn language
// from items.txt (vanilla items and those of the stand-in mods), one "id maxStack kind name" a line.
package stubs.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Reading Items.AIR loads the Items class, which registers air before any item of the
        // file, as air comes first in the game's registry too.
        BuiltInRegistries.ITEM.getKey(Items.AIR);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Bootstrap.class.getResourceAsStream("items.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+", 4);
                if (f.length < 4 || f[0].startsWith("#")) continue;
                if (f[0].equals("lang")) {
                    Language.getInstance().put(f[1], f[3]);
                    continue;
                }
                ResourceLocation id = ResourceLocation.tryParse(f[0]);
                int maxStack = Integer.parseInt(f[1]);
                Item item;
                if (f[2].equals("item")) {
                    item = new Item(maxStack);
                } else {
                    Block block = f[2].equals("shulker") ? new ShulkerBoxBlock() : new Block();
                    BuiltInRegistries.BLOCK.register(id, block);
                    item = new BlockItem(block, maxStack);
                }
                BuiltInRegistries.ITEM.register(id, item);
                Language.getInstance().put(item.getDescriptionId(), f[3]);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bootstrap failed", e);
        }
    }
}
