/*
 * Takes items for a player out of an Applied Energistics 2 ME network, reaching every AE2 type and
 * method through reflection. isAvailable accepts a loadable entry class or, failing that, any
 * registered wireless terminal item. take requires an item that resolves, a server-side player,
 * and a terminal carried in the inventory, the offhand or a Curios slot. It then walks from the
 * player's network registration to the grid, its storage service and that service's inventory. It
 * builds an item key, an action source and the MODULATE mode, and runs the extract on the server
 * thread. Extracted items go into the player's inventory, and any excess is inserted back into the
 * network.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SoftDependCache;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.CuriosInventory;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.RegistryAccess;
import com.garrorix.util.ServerThreadExecutor;

import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * AE2 source — 通过 ME 网络取物品。流程：拿 IGrid → 取出 IStorageService → getInventory()
 * → 按 AEItemKey 调 extract()。
 *
 * 全程用反射。**前置**：玩家身上（物品栏 / 副手 / Curio 槽位）必须有 AE2 无线终端
 * （wireless_terminal / wireless_crafting_terminal 等），否则直接跳过。
 *
 * 限制：
 *  - 服务端玩家（ServerPlayer）才能做 AE2 操作；客户端不能调
 */
public class SourceAE2 implements ItemSource {

    /**
     * Candidate entry class names, tried in order. The first one that SoftDependCache loads
     * answers isAvailable, and in take its static instance() starts the reflective chain.
     */
    private static final String[] AE_API_CLASSES = new String[] {
        "appeng.api.AEApi",
        "appeng.api.AEApiInternal",
        "appeng.core.AppEng",
        "appeng.AE2Container",
        "de.mari_023.ae2wtlib.AE2wtlib",
    };

    /**
     * Full namespace:path IDs. A carried stack counts as a terminal only when its registry key
     * string equals one of these exactly.
     */
    private static final String[] WIRELESS_TERMINALS = new String[] {
        "appliedenergistics2:wireless_terminal",
        "appliedenergistics2:wireless_crafting_terminal",
        "ae2:wireless_terminal",
        "ae2:wireless_crafting_terminal",
        "ae2things:wireless_terminal",
        "ae2things:wireless_crafting_terminal",
        "appliedenergistics2:wireless_access_terminal",
        "ae2:wireless_access_terminal",
    };

    @Override public String name() { return "ae2"; }
    @Override public Component displayName() { return Component.literal("AE2"); }

    /**
     * Returns true as soon as any entry class loads. Failing that, one terminal ID that resolves
     * to a registered item is enough, even with no API class present.
     */
    @Override public boolean isAvailable() {
        for (String cls : AE_API_CLASSES) {
            if (SoftDependCache.isLoaded(cls)) return true;
        }
        // 兜底：注册表里有 AE2 / AE2-Things 的无线终端就允许
        for (String id : WIRELESS_TERMINALS) {
            if (ItemResolver.resolve(id) != null) return true;
        }
        return false;
    }

    /**
     * Every skip or reflective failure gives notHandled. The only fail result is a full player
     * inventory, with what did not fit put back into the network.
     */
    @Override
    public SourceResult take(Player player, String itemId, int desiredAmount) {
        Item target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        // 强制要求 ServerPlayer：AE2 grid 操作在服务端
        ServerPlayer sp = SourceServerAccess.getServerPlayer(player);
        // Without a server-side player nothing in the network is touched, and notHandled is
        // returned.
        if (sp == null) {
            GarroRixMod.LOGGER.info("[GarroRix] ae2: 服务端玩家不可用（多人模式？），跳过");
            return SourceResult.notHandled();
        }

        // 强制前置：玩家必须有无线终端
        if (!hasWirelessTerminal(sp)) {
            GarroRixMod.LOGGER.info("[GarroRix] ae2: 玩家身上没有无线终端，跳过");
            return SourceResult.notHandled();
        }

        // Uses the same order as isAvailable: the first name that loads wins, so an earlier entry
        // shadows later ones.
        Class<?> apiCls = null;
        for (String cls : AE_API_CLASSES) {
            apiCls = SoftDependCache.loadClass(cls);
            if (apiCls != null) break;
        }
        if (apiCls == null) {
            GarroRixMod.LOGGER.warn("[GarroRix] AE2: 无法找到 AEApi class（已尝试 {} 种命名）", AE_API_CLASSES.length);
            return SourceResult.notHandled();
        }

        // Each step looks up its method on the runtime class of the previous result. A missing
        // method or class throws, and the catch below turns that into notHandled.
        try {
            // 1. AEApi.instance().registries().players().findNetworking(player)
            //    返回 Optional
            Object api = apiCls.getMethod("instance").invoke(null);
            Object registries = api.getClass().getMethod("registries").invoke(api);
            Object playersReg = registries.getClass().getMethod("players").invoke(registries);
            Object opt = playersReg.getClass().getMethod("findNetworking", Player.class).invoke(playersReg, sp);
            if (opt == null) {
                GarroRixMod.LOGGER.info("[GarroRix] ae2: findNetworking 返回 null");
                return SourceResult.notHandled();
            }
            // The result is handled as an Optional-like object: isPresent and get are both called
            // reflectively rather than through a cast.
            boolean isPresent = (boolean) opt.getClass().getMethod("isPresent").invoke(opt);
            if (!isPresent) {
                GarroRixMod.LOGGER.info("[GarroRix] ae2: 该玩家没有挂在任何 AE2 网络上");
                return SourceResult.notHandled();
            }

            // 2. registration.getGrid() → IGrid
            Object registration = opt.getClass().getMethod("get").invoke(opt);
            Object grid = registration.getClass().getMethod("getGrid").invoke(registration);
            if (grid == null) {
                GarroRixMod.LOGGER.info("[GarroRix] ae2: getGrid 返回 null（玩家联网但 grid 还没建好？）");
                return SourceResult.notHandled();
            }

            // 3. grid.getService(IStorageService.class) → IStorageService
            Class<?> storageCls = Class.forName("appeng.api.storage.IStorageService");
            Object storageService = grid.getClass().getMethod("getService", Class.class).invoke(grid, storageCls);
            if (storageService == null) {
                GarroRixMod.LOGGER.info("[GarroRix] ae2: IStorageService 不可用");
                return SourceResult.notHandled();
            }

            // 4. storageService.getInventory() → MEStorage
            Object meStorage = storageService.getClass().getMethod("getInventory").invoke(storageService);
            if (meStorage == null) {
                GarroRixMod.LOGGER.info("[GarroRix] ae2: MEStorage 不可用");
                return SourceResult.notHandled();
            }

            // 5. AEItemKey.of(item) → AEItemKey
            Class<?> itemKeyCls = Class.forName("appeng.api.storage.AEItemKey");
            // The key is built from the bare Item, so the extract matches by item type alone.
            Object aeItemKey = itemKeyCls.getMethod("of", Item.class).invoke(null, target);
            if (aeItemKey == null) {
                GarroRixMod.LOGGER.info("[GarroRix] ae2: AEItemKey.of 返回 null for {}", target);
                return SourceResult.notHandled();
            }

            // 6. PlayerAction.source(player) → IActionSource
            Class<?> playerActionCls = Class.forName("appeng.helpers.PlayerAction");
            // The action source wraps the same ServerPlayer that passed the checks above, so the
            // network acts on that player's behalf.
            Object actionSource = playerActionCls.getMethod("source", Player.class).invoke(null, sp);

            // 7. Actionable.MODULATE 常量
            Class<?> actionableCls = Class.forName("appeng.api.storage.Actionable");
            // MODULATE is read as a static field. The same constant goes to both extract and the
            // later insert, so both calls change the network rather than simulate.
            Object actionable = actionableCls.getField("MODULATE").get(null);

            // 8. meStorage.extract(aeItemKey, amount, actionSource, actionable)
            Class<?> actionSrcCls = Class.forName("appeng.api.networking.security.IActionSource");
            // extract is resolved before the thread switch, with exact parameter types: key, long,
            // action source, Actionable. A signature mismatch throws here and is caught below.
            Method extractM = meStorage.getClass().getMethod("extract",
                itemKeyCls, long.class, actionSrcCls, actionableCls);
            // The network and the player's inventory change on the server thread only.
            return ServerThreadExecutor.run(sp.getServer(), () -> {
                // desiredAmount is widened to long. The returned count is how many items the
                // network actually removed, which can be fewer than requested.
                long extracted = (long) extractM.invoke(meStorage, aeItemKey, (long) desiredAmount, actionSource, actionable);

                // A count of zero or less means nothing was removed, so there is nothing to place
                // or return.
                if (extracted <= 0) {
                    GarroRixMod.LOGGER.info("[GarroRix] ae2: extract 返回 {}（网络里没有 {} 或权限不足）", extracted, target);
                    return SourceResult.notHandled();
                }

                // Clamps the long count to the int range that ItemStack takes.
                int taken = (int) Math.min(extracted, Integer.MAX_VALUE);
                ItemStack stack = new ItemStack(target, taken);
                // placed is how many of the stack reached the player; any shortfall is handled
                // just below.
                int placed = InventoryPlacer.placeIntoPlayer(sp, stack);
                // The message reports the part that went back. For example, taken 64 and placed 40
                // gives 24.
                if (placed < taken) {
                    // The part that did not fit goes back into the network, which reports how much it
                    // took.
                    long back = (long) meStorage.getClass().getMethod("insert", itemKeyCls, long.class, actionSrcCls, actionableCls)
                            .invoke(meStorage, aeItemKey, (long) (taken - placed), actionSource, actionable);
                    return SourceResult.fail("身上已满（剩余 " + back + " 已留在 AE2）");
                }
                GarroRixMod.LOGGER.info("[GarroRix] ae2: 从 ME 网络取出 {}x{}", placed, target);
                // When this line is reached, placed equals taken, so the full extracted amount is
                // reported.
                return SourceResult.ok(placed);
            }, SourceResult.notHandled());

        } catch (Exception e) {
            GarroRixMod.LOGGER.warn("[GarroRix] AE2 reflection failed: {}", e.toString());
            return SourceResult.notHandled();
        }
    }

    /** 物品栏任意 slot / 副手 / Curio 槽位是否持有 AE2 无线终端 */
    private boolean hasWirelessTerminal(Player player) {
        // Checks every index of the inventory container, then the offhand slot, then each Curios
        // stack, returning on the first match.
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (isWirelessTerminal(inv.getItem(i))) return true;
        }
        if (isWirelessTerminal(player.getItemBySlot(EquipmentSlot.OFFHAND))) return true;
        for (ItemStack stack : CuriosInventory.getStacks(player)) {
            if (isWirelessTerminal(stack)) return true;
        }
        return false;
    }

    private boolean isWirelessTerminal(ItemStack stack) {
        // Empty stacks are rejected first, so they never reach the registry lookup.
        if (stack.isEmpty()) return false;
        ResourceLocation rl = RegistryAccess.getItemKey(stack.getItem());
        // An item without a registry key cannot match any terminal ID.
        if (rl == null) return false;
        String id = rl.toString();
        for (String term : WIRELESS_TERMINALS) {
            if (id.equals(term)) return true;
        }
        return false;
    }
}
