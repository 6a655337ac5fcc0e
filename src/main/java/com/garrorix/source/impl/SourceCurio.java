/*
 * Pulls a requested item out of Sophisticated Backpacks the player carries, using reflection for
 * both the backpack wrapper and the platform item-handler interface. getOrInitRefs resolves these
 * handles once into a shared static BackpackRefs. It picks either a NeoForge or Forge IItemHandler
 * path that uses extract and insert calls, or a Fabric path that rewrites slots with
 * setStackInSlot. On the server thread, take scans the inventory, the Curios slots and the offhand
 * for backpack stacks. It opens each backpack's handler and calls extractFromHandler with the
 * amount still wanted. Items move into the player's inventory slot by slot. When the inventory
 * fills, the unplaced remainder goes back into the same backpack slot and the whole take fails.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.CuriosInventory;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.RegistryAccess;
import com.garrorix.util.ServerThreadExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Curios + Sophisticated Backpacks source.
 *
 * 搜玩家物品栏、Curio 槽位和副手里的 stack，看是不是 sophisticatedbackpacks 家族，
 * 是的话用 SB 的 API 打开它的 inventory handler，从中提取目标 item。
 *
 * 注意：全程用反射，并对多个平台的 item handler 接口做容错。
 */
public class SourceCurio implements ItemSource {

    /** 用于判断 SB 是否可用的背包 item ID */
    private static final String[] BACKPACK_ITEM_IDS = {
        "sophisticatedbackpacks:backpack",
        "sophisticatedbackpacks:copper_backpack",
        "sophisticatedbackpacks:iron_backpack",
        "sophisticatedbackpacks:gold_backpack",
        "sophisticatedbackpacks:diamond_backpack",
        "sophisticatedbackpacks:netherite_backpack",
    };

    /** 已校验可用的反射方法集合（懒加载一次） */
    private static BackpackRefs REFS;
    /**
     * This flag is set before the first reflective attempt, so a failed lookup is never retried
     * and REFS then stays null.
     */
    private static boolean REFS_INIT_TRIED = false;

    @Override public String name() { return "curio"; }
    @Override public Component displayName() { return Component.literal("精致背包"); }

    /**
     * Only the registry is checked. A registered backpack item does not mean the reflective lookup
     * in getOrInitRefs will succeed.
     */
    @Override public boolean isAvailable() {
        // 只要注册表里有任何一种 SB 背包 item 就视为可用
        for (String id : BACKPACK_ITEM_IDS) {
            if (ItemResolver.resolve(id) != null) return true;
        }
        return false;
    }

    @Override
    public SourceResult take(Player player, String itemId, int desiredAmount) {
        Item target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        // SB BackpackWrapper 反射引用（懒加载）
        BackpackRefs refs = getOrInitRefs();
        // A null result covers both a failure on this call and one cached from an earlier call.
        if (refs == null) {
            GarroRixMod.LOGGER.info("[GarroRix] curio: SB BackpackWrapper 反射失败（SB 未装？），跳过");
            return SourceResult.notHandled();
        }

        // curios 源走服务端 player 才能直接扫背包；客户端场景回 notHandled
        ServerPlayer sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.info("[GarroRix] curio: 服务端玩家不可用（多人模式？），跳过");
            return SourceResult.notHandled();
        }

        // The backpacks and the player's inventory change on the server thread only.
        return ServerThreadExecutor.run(sp.getServer(), () -> {
            // total counts the items placed into the player and bounds every scan loop, so
            // scanning stops once desiredAmount is reached.
            int total = 0;
            int scannedContainers = 0;
            // 扫所有可能装背包的位置：
            //   1) 整个 player inventory
            //   2) Curio 装备槽
            //   3) 副手
            Inventory inv = sp.getInventory();
            // Each backpack is asked only for desiredAmount - total. For example, asking for 10
            // with 6 already taken from the first backpack leaves the second asked for 4.
            for (int slot = 0; slot < inv.getContainerSize() && total < desiredAmount; slot++) {
                ItemStack stack = inv.getItem(slot);
                if (stack.isEmpty() || !isBackpackStack(stack)) continue;
                Object handler = refs.openBackpack(stack);
                if (handler == null) continue;
                scannedContainers++;
                int added = extractFromHandler(refs, handler, target, sp, desiredAmount - total);
                // A negative result means the inventory filled. The whole call fails at once, and
                // items already moved from earlier backpacks stay with the player.
                if (added < 0) return SourceResult.fail("身上已满");
                total += added;
            }
            // Curios stacks are scanned with the same per-backpack remaining amount and the same
            // failure rule as the inventory loop.
            for (ItemStack stack : CuriosInventory.getStacks(sp)) {
                if (total >= desiredAmount) break;
                if (!isBackpackStack(stack)) continue;
                Object handler = refs.openBackpack(stack);
                if (handler == null) continue;
                scannedContainers++;
                int added = extractFromHandler(refs, handler, target, sp, desiredAmount - total);
                if (added < 0) return SourceResult.fail("身上已满");
                total += added;
            }
            // 副手背包
            ItemStack offhand = sp.getItemBySlot(EquipmentSlot.OFFHAND);
            // The offhand is checked last and only while items are still wanted.
            if (!offhand.isEmpty() && isBackpackStack(offhand) && total < desiredAmount) {
                Object handler = refs.openBackpack(offhand);
                if (handler != null) {
                    scannedContainers++;
                    int added = extractFromHandler(refs, handler, target, sp, desiredAmount - total);
                    if (added < 0) return SourceResult.fail("身上已满");
                    total += added;
                }
            }

            GarroRixMod.LOGGER.info("[GarroRix] curio ({}) 扫了玩家身上 {} 个 SB 背包容器，实际取出 {}x{}",
                refs.platform, scannedContainers, total, target);
            // A zero total gives notHandled rather than fail, whether no backpack was found or
            // none of them held the item.
            return total > 0 ? SourceResult.ok(total) : SourceResult.notHandled();
        }, SourceResult.notHandled());
    }

    // ---------- helpers ----------

    /** SB 背包 itemstack 判定：namespace 为 "sophisticatedbackpacks"、path 以 "backpack" 结尾 */
    private static boolean isBackpackStack(ItemStack stack) {
        // Matches on namespace and path suffix rather than on BACKPACK_ITEM_IDS, so any item in
        // that namespace whose path ends in backpack counts.
        ResourceLocation rl = RegistryAccess.getItemKey(stack.getItem());
        if (rl == null) return false;
        return "sophisticatedbackpacks".equals(rl.getNamespace())
               && rl.getPath().endsWith("backpack");
    }

    /** 从 SB 容器 handler 中提取指定 item 最多 remaining 个，塞进 inv；返回成功取出的数量。@return -1 表示 inv 放满需要中止 */
    private int extractFromHandler(BackpackRefs refs, Object handler, Item target, ServerPlayer player, int remaining) {
        // taken counts only items actually placed into the player, not items removed from the
        // backpack.
        int taken = 0;
        try {
            int slots = refs.getSlotCount(handler);
            for (int i = 0; i < slots && taken < remaining; i++) {
                // The returned slot content is cast straight to ItemStack; an exception here ends
                // the scan through the catch below.
                ItemStack current = (ItemStack) refs.getStackInSlot.invoke(handler, i);
                // Slots are matched by item type only, using is(target).
                if (current.isEmpty() || !current.is(target)) continue;
                // For example, 32 items in the slot with 10 still wanted gives canTake 10.
                int canTake = Math.min(current.getCount(), remaining - taken);
                ItemStack extracted;
                if (refs.useIItemHandlerExtract) {
                    // The false flag makes extractItem act for real rather than simulate. It may
                    // return fewer than canTake, and an empty result skips the slot.
                    extracted = (ItemStack) refs.extractItem.invoke(handler, i, canTake, false);
                    if (extracted.isEmpty()) continue;
                } else {
                    // 无 extractItem/insertItem 的路径：用 setStackInSlot 直接改，
                    // 取出 = canTake 个，槽位剩余 current - canTake。
                    extracted = current.copy();
                    extracted.setCount(canTake);
                    ItemStack newSlot = current.copy();
                    newSlot.shrink(canTake);
                    // An emptied slot is written as EMPTY rather than as a zero-count stack.
                    if (newSlot.getCount() <= 0) newSlot = ItemStack.EMPTY;
                    refs.setStackInSlot.invoke(handler, i, newSlot);
                }
                int placed = InventoryPlacer.placeIntoPlayer(player, extracted);
                taken += placed;
                if (placed < extracted.getCount()) {
                    // inv 已满 → 把剩余塞回容器
                    int back = extracted.getCount() - placed;
                    if (back > 0) {
                        ItemStack toReturn = extracted.copyWithCount(back);
                        if (refs.useIItemHandlerExtract) {
                            refs.insertItem.invoke(handler, i, toReturn, false);
                        } else {
                            // 槽位里还留着 current - canTake 个，要加回去而不是覆盖
                            refs.setStackInSlot.invoke(handler, i,
                                extracted.copyWithCount(current.getCount() - canTake + back));
                        }
                    }
                    // Returning -1 drops this backpack's count from total, but the items already
                    // placed stay in the player's inventory.
                    return -1;
                }
            }
        } catch (Exception e) {
            // A reflective failure is logged, and the count placed so far is still returned, so
            // take goes on to other backpacks.
            GarroRixMod.LOGGER.warn("[GarroRix] curio extract exception", e);
        }
        return taken;
    }

    private static BackpackRefs getOrInitRefs() {
        // After the first attempt, every call returns the cached result, including null.
        if (REFS_INIT_TRIED) return REFS;
        REFS_INIT_TRIED = true;
        // 两条独立的反射路径：
        //   (a) SB Wrapper 路径（fromStack / (ItemStack) 构造器 + getInventoryHandler）
        //   (b) 物品 handler API 路径（NeoForge / Forge → IItemHandler，Fabric → porting_lib ItemStackHandler）
        // 两条路径都行才算 curio 源可用——(a) 找不到说明 SB 没装。
        Method fromStack = null;
        Constructor<?> wrapperCtor = null;
        Method getInventoryHandler;
        try {
            Class<?> wrapperCls = Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper");
            // 两种入口都试：fromStack 静态方法 invoke(null, stack)，构造器 newInstance(stack) 直接建
            try {
                fromStack = wrapperCls.getMethod("fromStack", ItemStack.class);
            } catch (NoSuchMethodException ignored) { }
            try {
                wrapperCtor = wrapperCls.getConstructor(ItemStack.class);
            } catch (NoSuchMethodException ignored) { }
            // Either entry point is enough. The wrapper path fails only when both are missing.
            if (fromStack == null && wrapperCtor == null) {
                throw new NoSuchMethodException("BackpackWrapper 既无 fromStack 也无 (ItemStack) 构造器");
            }
            // getInventoryHandler is required in every case; if it is absent, the wrapper path
            // also fails.
            getInventoryHandler = wrapperCls.getMethod("getInventoryHandler");
        } catch (Throwable t) {
            GarroRixMod.LOGGER.warn("[GarroRix] curio: SB BackpackWrapper 反射初始化失败（找不到 p3pp3rf1y 包，SB 未装？）", t);
            return null;
        }

        // 依次尝试 NeoForge / Forge 的 IItemHandler 命名
        // Fabric 单独走 porting_lib 分支
        String[][] iihCandidates = {
            { "net.neoforged.neoforge.items.IItemHandler", "net.neoforged.neoforge.items.IItemHandlerModifiable", "NeoForge" },
            { "net.minecraftforge.items.IItemHandler", "net.minecraftforge.items.IItemHandlerModifiable", "Forge" }
        };
        // NeoForge is tried before Forge, and the first candidate whose two classes and five
        // methods all resolve is cached. Any throwable from a candidate moves on to the next one.
        for (String[] cand : iihCandidates) {
            try {
                Class<?> iItemHandlerCls = Class.forName(cand[0]);
                Class<?> modifiableCls = Class.forName(cand[1]);
                Method getSlots = iItemHandlerCls.getMethod("getSlots");
                Method getStackInSlot = iItemHandlerCls.getMethod("getStackInSlot", int.class);
                // setStackInSlot is taken from the modifiable subinterface. It is stored here
                // although this path extracts and inserts through extractItem and insertItem.
                Method setStackInSlot = modifiableCls.getMethod("setStackInSlot", int.class, ItemStack.class);
                Method extractItem = iItemHandlerCls.getMethod("extractItem", int.class, int.class, boolean.class);
                Method insertItem = iItemHandlerCls.getMethod("insertItem", int.class, ItemStack.class, boolean.class);
                REFS = new BackpackRefs(cand[2], fromStack, wrapperCtor, getInventoryHandler,
                    getSlots, getStackInSlot, setStackInSlot, extractItem, insertItem, true);
                GarroRixMod.LOGGER.info("[GarroRix] curio: 用 {} IItemHandler 路径反射成功", cand[2]);
                return REFS;
            } catch (Throwable t) {
                GarroRixMod.LOGGER.info("[GarroRix] curio: {} IItemHandler 路径不可用: {}", cand[2], t.toString());
            }
        }
        // Fabric porting_lib ItemStackHandler 路径不用 extractItem/insertItem —— 改用 setStackInSlot 直接改槽位。
        try {
            Class<?> itemStackHandlerCls = Class.forName("io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler");
            Method getSlots = itemStackHandlerCls.getMethod("getSlots");
            Method getStackInSlot = itemStackHandlerCls.getMethod("getStackInSlot", int.class);
            Method setStackInSlot = itemStackHandlerCls.getMethod("setStackInSlot", int.class, ItemStack.class);
            // extractItem and insertItem are null here, and the false flag sends
            // extractFromHandler down the setStackInSlot branch.
            REFS = new BackpackRefs("Fabric", fromStack, wrapperCtor, getInventoryHandler,
                getSlots, getStackInSlot, setStackInSlot, null, null, false);
            GarroRixMod.LOGGER.info("[GarroRix] curio: 用 Fabric 路径反射成功（porting_lib ItemStackHandler 接口）");
            return REFS;
        } catch (Throwable t) {
            GarroRixMod.LOGGER.warn("[GarroRix] curio: Fabric porting_lib ItemStackHandler 反射也失败，curio 源不可用", t);
            return null;
        }
    }

    /**
     * Holder of the resolved reflective handles; every field is final, and every take call shares
     * one instance through REFS.
     */
    private static final class BackpackRefs {
        /** 路径命中：NeoForge / Forge / Fabric，用于日志定位 */
        final String platform;
        /** 至少一个非空：优先用 fromStack，否则用 wrapperCtor */
        final Method fromStack;
        final Constructor<?> wrapperCtor;
        final Method getInventoryHandler;

        final Method getSlots;
        final Method getStackInSlot;
        final Method setStackInSlot;
        /** IItemHandler 路径才有；Fabric 路径为 null，curio source 改用 setStackInSlot 直接 set/shrink/返回 */
        final Method extractItem;
        final Method insertItem;
        /**
         * True only on the IItemHandler paths, where extractItem and insertItem are non-null.
         */
        final boolean useIItemHandlerExtract;

        BackpackRefs(String platform, Method fromStack, Constructor<?> wrapperCtor,
                     Method getInventoryHandler, Method getSlots,
                     Method getStackInSlot, Method setStackInSlot,
                     Method extractItem, Method insertItem, boolean useIItemHandlerExtract) {
            this.platform = platform;
            this.fromStack = fromStack;
            this.wrapperCtor = wrapperCtor;
            this.getInventoryHandler = getInventoryHandler;
            this.getSlots = getSlots;
            this.getStackInSlot = getStackInSlot;
            this.setStackInSlot = setStackInSlot;
            this.extractItem = extractItem;
            this.insertItem = insertItem;
            this.useIItemHandlerExtract = useIItemHandlerExtract;
        }

        /** 打开容器——优先用 fromStack 静态方法，fallback 到 (ItemStack) 构造器 */
        Object openBackpack(ItemStack stack) {
            try {
                // fromStack wins when both entry points exist. A null wrapper or any exception
                // gives null, and take then skips that stack.
                Object wrapper = (fromStack != null)
                    ? fromStack.invoke(null, stack)
                    : wrapperCtor.newInstance(stack);
                if (wrapper == null) return null;
                return getInventoryHandler.invoke(wrapper);
            } catch (Exception e) {
                return null;
            }
        }

        int getSlotCount(Object handler) throws Exception {
            // getSlots 可能返回 int 或 List；其它类型按 0 个槽位处理
            Object r = getSlots.invoke(handler);
            // An Integer result is unboxed directly, and a List result counts one slot per
            // element.
            if (r instanceof Integer) return (int) r;
            if (r instanceof List) return ((List<?>) r).size();
            return 0;
        }
    }
}
