/*
 * Supplies a requested item to a player from toms_storage blocks, reaching that mod only through
 * reflection so that its absence just makes the source unavailable. take first tries a wireless
 * terminal the player carries (non-creative only), whose binding leads to a storage terminal block
 * whose network is pulled from directly. Failing that, it scans a cube of block entities around
 * the player on the server thread and wraps each matching one in a TomInv handle. It then extracts
 * nearest-first into the player's inventory in a second server-thread task. Overflow goes back
 * where it came from, and the wireless reflection handles are resolved once and cached in
 * WirelessRefs.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SoftDependCache;
import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceManager;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.ClassLookup;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.ServerThreadExecutor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Tom's Simple Storage Mod 支持。
 *
 * <p>Tom 的存储方块若本身是 {@link Container} 就直接按 vanilla 容器读写；否则走 Tom 自有的
 * {@code IInventoryAccess} 路径：通过 {@code getMergedHandler()} / {@code getInventoryAccess()} 拿到访问对象，
 * 再 {@code getPlatformHandler()} 拿到 {@code IItemHandler}（或 Container）句柄，调 getSlots / getStackInSlot / extractItem。
 *
 * <p>探测方式：纯反射 + try/catch，Tom 的类 / 反射路径都不存在不会导致加载崩。
 *
 * <p>取物顺序：生存模式下先试身上已绑定的无线存储终端，再扫玩家周围 N 格的 Tom BE。
 */
public class SourceTomsStorage implements ItemSource {

    /**
     * Presence markers: isAvailable treats the mod as present as soon as any one of these classes
     * loads.
     */
    private static final String[] MOD_CLASSES = {
            "com.tom.storagemod.StorageMod",
            "com.tom.storagemod.TomsMod",
            "com.tom.storagemod.TomsStorageModLoader",
    };

    // Tom 各版本 BE class 路径不一，逐个尝试
    private static final String[] BE_CLASSES = {
            // tile 包路径
            "com.tom.storagemod.tile.OpenCrateBlockEntity",
            "com.tom.storagemod.tile.StorageTerminalBlockEntity",
            "com.tom.storagemod.tile.CraftingTerminalBlockEntity",
            "com.tom.storagemod.tile.InventoryConnectorBlockEntity",
            "com.tom.storagemod.tile.InventoryProxyBlockEntity",
            "com.tom.storagemod.tile.InventoryCableConnectorBlockEntity",
            "com.tom.storagemod.tile.AbstractInventoryHopperBlockEntity",
            "com.tom.storagemod.tile.AbstractInventoryCableConnectorBlockEntity",
            "com.tom.storagemod.tile.LevelEmitterBlockEntity",
            // block.entity 包路径
            "com.tom.storagemod.block.entity.OpenCrateBlockEntity",
            "com.tom.storagemod.block.entity.StorageTerminalBlockEntity",
            "com.tom.storagemod.block.entity.CraftingTerminalBlockEntity",
            "com.tom.storagemod.block.entity.InventoryConnectorBlockEntity",
            "com.tom.storagemod.block.entity.InventoryProxyBlockEntity",
            "com.tom.storagemod.block.entity.InventoryCableConnectorBlockEntity",
            "com.tom.storagemod.block.entity.InventoryInterfaceBlockEntity",
            "com.tom.storagemod.block.entity.AbstractInventoryHopperBlockEntity",
            "com.tom.storagemod.block.entity.LevelEmitterBlockEntity",
    };

    /**
     * Fallback presence check: used only when no MOD_CLASSES entry loads, and one resolvable id is
     * enough.
     */
    private static final String[] ITEM_IDS = {
            "toms_storage:storage_terminal",
            "toms_storage:trim",
            "toms_storage:inventory_cable",
            "toms_storage:storage_access_point",
            "toms_storage:storage_observer",
            "toms_storage:open_crate"
    };

    /**
     * Half-edge of the scan cube when the config gives no radius; 8 covers 17 × 17 × 17 = 4913
     * positions.
     */
    private static final int DEFAULT_RADIUS = 8;

    // IInventoryAccess 路径要用的反射方法名
    private static final String GET_PLATFORM_HANDLER = "getPlatformHandler";
    /**
     * Tried in the order merged handler, then inventory access; the first method that exists and
     * returns non-null is used.
     */
    private static final String GET_MERGED_HANDLER = "getMergedHandler";
    private static final String GET_INVENTORY_ACCESS = "getInventoryAccess";

    @Override
    public String name() { return "tomsstorage"; }

    @Override
    public Component displayName() { return Component.literal("汤姆的简易储存"); }

    @Override
    public boolean isAvailable() {
        boolean modLoaded = false;
        for (String cls : MOD_CLASSES) {
            if (SoftDependCache.isLoaded(cls)) { modLoaded = true; break; }
        }
        if (!modLoaded) {
            for (String id : ITEM_IDS) {
                if (ItemResolver.resolve(id) != null) { modLoaded = true; break; }
            }
        }
        if (!modLoaded) return false;
        // Mod present but no class from BE_CLASSES loadable still yields false.
        for (String cls : BE_CLASSES) {
            if (SoftDependCache.loadClass(cls) != null) return true;
        }
        return false;
    }

    @Override
    public SourceResult take(Player player, String itemId, int desiredAmount) {
        // An unknown item id ends the call as notHandled, not as a failure.
        Item target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();
        // The scan and extraction need the server level and inventory; without a server player,
        // nothing is done.
        ServerPlayer sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 服务端玩家不可用（多人模式？），跳过");
            return SourceResult.notHandled();
        }
        MinecraftServer server = sp.getServer();
        ServerLevel level = sp.serverLevel();
        BlockPos center = sp.blockPosition();

        // 无线优先：生存模式下，身上带无线终端且绑定到一个已加载的存储终端 → 直接从绑定网络抽
        if (!sp.isCreative()) {
            SourceResult wireless = tryWirelessTerminal(server, sp, target, desiredAmount);
            if (wireless != null) return wireless;
        }

        SourceConfig cfg = SourceManager.getInstance().configs().get(name());
        // Example: a configured radius of 4 scans from center−4 to center+4 on each axis, 9³ = 729
        // positions; a missing config or radius falls back to 8.
        int radius = (cfg != null && cfg.radius() != null) ? cfg.radius().intValue() : DEFAULT_RADIUS;

        // 预加载 class 一次，省后续每次查
        List<Class<?>> beClasses = new ArrayList<>();
        // Classes are loaded once per call, so the per-block check below is only isInstance
        // against this short list.
        for (String cls : BE_CLASSES) {
            Class<?> c = SoftDependCache.loadClass(cls);
            if (c != null) beClasses.add(c);
        }
        // Only reachable when no class loads now, even if isAvailable passed earlier.
        if (beClasses.isEmpty()) {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 找不到 Tom's Storage 的 TE class，跳过");
            return SourceResult.notHandled();
        }

        // ===== 1) 主线程扫描：收集所有含目标的 Tom 容器 =====
        record ScanResult(List<FoundTE> found, int totalBes, int tomBes) {}
        // Block entities must be read on the server thread; the empty ScanResult given as fallback
        // leads to notHandled below because found is empty.
        ScanResult result = ServerThreadExecutor.run(server, () -> {
            List<FoundTE> found = new ArrayList<>();
            // Atomic counters are used because locals captured by the lambda must be effectively
            // final.
            java.util.concurrent.atomic.AtomicInteger totalBes = new java.util.concurrent.atomic.AtomicInteger();
            java.util.concurrent.atomic.AtomicInteger tomBes = new java.util.concurrent.atomic.AtomicInteger();
            // The cube includes both corners; only the distance of each position is stored, never
            // the iterated BlockPos itself.
            for (BlockPos pos : BlockPos.betweenClosed(
                    center.offset(-radius, -radius, -radius),
                    center.offset(radius, radius, radius))) {
                BlockEntity be = level.getBlockEntity(pos);
                // Only positions holding a block entity are counted toward totalBes.
                if (be == null) continue;
                totalBes.incrementAndGet();
                boolean isTom = false;
                // isInstance also matches subclasses of any loaded class.
                for (Class<?> c : beClasses) {
                    if (c.isInstance(be)) { isTom = true; break; }
                }
                if (!isTom) continue;
                tomBes.incrementAndGet();
                // Blocks that expose neither a Container nor the reflective handler are counted as
                // Tom blocks but skipped.
                TomInv inv = openTomInventory(be);
                if (inv == null) continue;
                // Only presence is checked here, so a container holding a single matching item
                // still joins the list.
                if (invContains(inv, target)) {
                    found.add(new FoundTE(inv, pos.distSqr(center)));
                }
            }
            return new ScanResult(found, totalBes.get(), tomBes.get());
        }, new ScanResult(List.of(), 0, 0));

        // Purely diagnostic; a zero count usually means nothing around the player had a block
        // entity.
        if (result.totalBes() == 0) {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 半径 {} 内一个 BE 都没扫到（chunk 没加载？）", radius);
        } else {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 半径 {} 扫到 {} 个 BE（{} Tom TE）",
                    radius, result.totalBes(), result.tomBes());
        }
        if (result.found().isEmpty()) {
            GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 半径 {} 内未找到含 {} 的 Tom 容器", radius, target);
            return SourceResult.notHandled();
        }
        // 按距离排序，就近优先
        List<FoundTE> foundSorted = new ArrayList<>(result.found());
        // Nearest first: containers at squared distances 9 and 2 are visited as 2, then 9.
        foundSorted.sort(java.util.Comparator.comparingDouble(FoundTE::distSqr));
        GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 找到 {} 个含 {} 的 Tom TE，开始取物",
                foundSorted.size(), target);

        // ===== 2) 主线程取物 =====
        java.util.concurrent.atomic.AtomicInteger totalTaken = new java.util.concurrent.atomic.AtomicInteger();
        // remaining shrinks by the amount placed, not the amount extracted, so overflow returned
        // to a container is not counted as taken.
        java.util.concurrent.atomic.AtomicInteger remaining = new java.util.concurrent.atomic.AtomicInteger(desiredAmount);
        // 身上放满时记录失败原因，已取出的部分仍计入总量
        StringBuilder failReason = new StringBuilder();
        // Extraction is a separate server-thread task from the scan; the TomInv handles captured
        // during the scan are reused here.
        Boolean ok = ServerThreadExecutor.run(server, () -> {
            for (FoundTE fc : foundSorted) {
                // Stops as soon as the request is met, leaving farther containers untouched.
                if (remaining.get() <= 0) break;
                // May return fewer than asked, and only items sharing the components of the first
                // matching stack in that container.
                ItemStack extracted = takeFromTomInv(fc.inv, target, remaining.get());
                if (extracted.isEmpty()) continue;
                // Worked case: remaining 20, extracted 20, placed 12 gives totalTaken 12,
                // remaining 8, and 8 items returned to the container.
                int placed = InventoryPlacer.placeIntoPlayer(sp, extracted);
                totalTaken.addAndGet(placed);
                remaining.addAndGet(-placed);
                if (placed < extracted.getCount()) {
                    // 身上满了——放不下的溢出物退回原容器，再报部分成功
                    int back = extracted.getCount() - placed;
                    // back is always positive here since placed < count, but the check keeps a
                    // zero-count stack from being inserted.
                    if (back > 0) {
                        ItemStack toReturn = extracted.copy();
                        toReturn.setCount(back);
                        putBackTomInv(fc.inv, toReturn);
                    }
                    // 后面的容器不再取，直接收手
                    failReason.append("身上已满");
                    // Returning false ends the loop early and marks the whole call as stopped by a
                    // full inventory.
                    return false;
                }
            }
            return true;
        }, false);
        int total = totalTaken.get();
        GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 实际取出 {}x{}", total, target);
        // A full inventory yields fail with the reason even when some items were delivered; no
        // extraction at all, with no reason, is notHandled.
        if (total > 0 && ok) return SourceResult.ok(total);
        if (failReason.length() > 0) return SourceResult.fail(failReason.toString());
        return SourceResult.notHandled();
    }

    // ===================== Tom 库存抽象 =====================
    /**
     * 统一的 Tom 库存接口 —— 内部实现可能是：
     * <ul>
     *   <li>{@link Container}（纯 vanilla 路径）</li>
     *   <li>{@code IInventoryAccess.getPlatformHandler()}（Tom 自有路径）</li>
     * </ul>
     */
    private interface TomInv {
        /**
         * Slot count bounds the loops in invContains, takeFromTomInv and putBackTomInv.
         */
        int slotCount();
        net.minecraft.world.item.ItemStack getStackInSlot(int slot);
        /**
         * Removes up to amount from the slot and returns what came out, empty when nothing could
         * be taken.
         */
        net.minecraft.world.item.ItemStack extract(int slot, int amount);
        /**
         * Callers pass the full new slot contents; Container wrappers set the slot to it, while
         * the handler wrapper inserts only the difference.
         */
        void insert(int slot, net.minecraft.world.item.ItemStack stack);
    }

    /** BE 本身是 Container 时包成可读写库存句柄，否则返回 null。 */
    private TomInv openContainer(BlockEntity be) {
        // Direct vanilla path, used before any reflection is attempted.
        if (be instanceof Container c) {
            return new TomInv() {
                @Override public int slotCount() { return c.getContainerSize(); }
                @Override public net.minecraft.world.item.ItemStack getStackInSlot(int i) { return c.getItem(i); }
                @Override public net.minecraft.world.item.ItemStack extract(int i, int amount) {
                    // removeItem takes up to amount from the slot and returns the removed stack.
                    return c.removeItem(i, amount);
                }
                // setItem replaces the slot outright, matching the insert contract of full slot
                // contents.
                @Override public void insert(int i, net.minecraft.world.item.ItemStack s) { c.setItem(i, s); }
            };
        }
        return null;
    }

    /**
     * 通过 Tom 的 {@code IInventoryAccess} → {@code getPlatformHandler()} 拿并用它的方法。
     * handler 是 NeoForge {@code IItemHandler} 时，其 {@code extractItem/insertItem/getSlots/getStackInSlot}
     * 用反射调用；handler 本身是 Container 时直接用。
     */
    private TomInv openViaIInventoryAccess(BlockEntity be) {
        // Reflection failures outside the inner catches land in the outer catch, get logged at
        // debug level, and give null.
        try {
            // 1. 拿 IInventoryAccess 实例
            Object access = null;
            // getMethod sees only public methods, inherited ones included; a missing name moves on
            // to the next, while an invoke failure jumps to the outer catch.
            for (String methodName : new String[]{GET_MERGED_HANDLER, GET_INVENTORY_ACCESS}) {
                try {
                    Method m = be.getClass().getMethod(methodName);
                    access = m.invoke(be);
                    if (access != null) break;
                } catch (NoSuchMethodException ignored) {}
            }
            // A block entity with neither method, or with both returning null, is not treated as
            // an inventory.
            if (access == null) return null;
            // 2. getPlatformHandler()
            Method getPlatform = access.getClass().getMethod(GET_PLATFORM_HANDLER);
            // The handler's type decides which of the two wrappers below is built.
            Object handler = getPlatform.invoke(access);
            if (handler == null) return null;
            // 3. 把 handler 当 IItemHandler 包起来
            //    NeoForge: net.neoforged.neoforge.items.IItemHandler
            try {
                // Class.forName throws when the platform's item handler interface is absent; the
                // Throwable catch then falls through to the Container check.
                Class<?> itemHandlerClass = Class.forName("net.neoforged.neoforge.items.IItemHandler");
                if (itemHandlerClass.isInstance(handler)) {
                    // Methods are looked up on the interface, so invoke works for whatever class
                    // implements it.
                    Method getSlots = itemHandlerClass.getMethod("getSlots");
                    Method getStack = itemHandlerClass.getMethod("getStackInSlot", int.class);
                    Method extract = itemHandlerClass.getMethod("extractItem", int.class, int.class, boolean.class);
                    Method insert = itemHandlerClass.getMethod("insertItem", int.class, ItemStack.class, boolean.class);
                    return new TomInv() {
                        @Override public int slotCount() {
                            // Any invocation failure reports 0 slots, so every caller loop treats
                            // the handler as empty.
                            try { return (Integer) getSlots.invoke(handler); } catch (Exception e) { return 0; }
                        }
                        @Override public ItemStack getStackInSlot(int i) {
                            try { return (ItemStack) getStack.invoke(handler, i); } catch (Exception e) { return ItemStack.EMPTY; }
                        }
                        @Override public ItemStack extract(int i, int amount) {
                            // The false argument means a real extraction, not a simulated one.
                            try { return (ItemStack) extract.invoke(handler, i, amount, false); } catch (Exception e) { return ItemStack.EMPTY; }
                        }
                        @Override public void insert(int i, ItemStack s) {
                            // insertItem adds to the slot, so only what s holds beyond it goes in.
                            try { insert.invoke(handler, i, s.copyWithCount(s.getCount() - getStackInSlot(i).getCount()), false); } catch (Exception ignored) {}
                        }
                    };
                }
            } catch (Throwable ignored) {
                // class 不存在，handler 大概率是 vanilla Container，fallthrough
            }
            // 4. handler 本身如果就是 vanilla Container，直接当 Container 用
            if (handler instanceof Container c) {
                // Same wrapping as openContainer, applied to the handler instead of the block
                // entity.
                return new TomInv() {
                    @Override public int slotCount() { return c.getContainerSize(); }
                    @Override public net.minecraft.world.item.ItemStack getStackInSlot(int i) { return c.getItem(i); }
                    @Override public net.minecraft.world.item.ItemStack extract(int i, int amount) {
                        return c.removeItem(i, amount);
                    }
                    @Override public void insert(int i, net.minecraft.world.item.ItemStack s) { c.setItem(i, s); }
                };
            }
        } catch (Exception e) {
            // Debug level only, so failed probes on ordinary blocks stay quiet at normal log
            // levels.
            GarroRixMod.LOGGER.debug("[GarroRix] tomsstorage: openViaIInventoryAccess 失败", e);
        }
        return null;
    }

    /**
     * The direct Container path wins; the reflective path is only tried when the block entity is
     * not a Container.
     */
    private TomInv openTomInventory(BlockEntity be) {
        TomInv c = openContainer(be);
        if (c != null) return c;
        return openViaIInventoryAccess(be);
    }

    /**
     * Returns at the first non-empty slot holding the item, ignoring components and counts.
     */
    private boolean invContains(TomInv inv, Item target) {
        int slots = inv.slotCount();
        for (int i = 0; i < slots; i++) {
            net.minecraft.world.item.ItemStack s = inv.getStackInSlot(i);
            if (!s.isEmpty() && s.is(target)) return true;
        }
        return false;
    }

    /**
     * Worked case: slots [5 A, 3 A with different components, 10 A] and amount 12 take 5 from slot
     * 0, skip slot 1, take 7 from slot 2, returning one stack of 12.
     */
    private net.minecraft.world.item.ItemStack takeFromTomInv(TomInv inv, Item target, int amount) {
        net.minecraft.world.item.ItemStack extracted = net.minecraft.world.item.ItemStack.EMPTY;
        int remaining = amount;
        int slots = inv.slotCount();
        for (int i = 0; i < slots && remaining > 0; i++) {
            net.minecraft.world.item.ItemStack slot = inv.getStackInSlot(i);
            if (slot.isEmpty() || !slot.is(target)) continue;
            // Only stacks like the first one taken, components included, join it.
            if (!extracted.isEmpty() && !net.minecraft.world.item.ItemStack.isSameItemSameComponents(slot, extracted)) continue;
            // Never asks for more than the slot holds or than is still needed.
            int canTake = Math.min(slot.getCount(), remaining);
            net.minecraft.world.item.ItemStack took = inv.extract(i, canTake);
            // A slot that yields nothing, such as one refusing extraction, is skipped without
            // reducing remaining.
            if (took.isEmpty()) continue;
            // Uses the count actually removed, which can be lower than canTake.
            remaining -= took.getCount();
            // The first extracted stack is copied and later ones, alike, only add to its count.
            if (extracted.isEmpty()) {
                extracted = took.copy();
            } else {
                extracted.grow(took.getCount());
            }
        }
        // EMPTY when no slot matched or none could be extracted.
        return extracted;
    }

    /** 取物溢出时把放不下的 stack 退回槽位（同 item 先合并填满、再找空槽）。 */
    private void putBackTomInv(TomInv inv, net.minecraft.world.item.ItemStack stack) {
        // Two passes: first top up partial stacks of the same item and components up to their max
        // size, then use empty slots, a full stack at most in each, for whatever is left.
        if (stack.isEmpty()) return;
        // stack is consumed in place by shrink and split, so the caller passes a copy rather than
        // the stack already given to the player.
        int slots = inv.slotCount();
        // 先同 item 合并
        for (int i = 0; i < slots && !stack.isEmpty(); i++) {
            net.minecraft.world.item.ItemStack slot = inv.getStackInSlot(i);
            if (!slot.isEmpty() && net.minecraft.world.item.ItemStack.isSameItemSameComponents(slot, stack)) {
                // Example: a slot holding 60 of max 64 with 8 to return moves 4 here; the other 4
                // go to an empty slot in the second pass.
                int space = slot.getMaxStackSize() - slot.getCount();
                if (space > 0) {
                    int toMove = Math.min(space, stack.getCount());
                    net.minecraft.world.item.ItemStack merged = slot.copy();
                    merged.grow(toMove);
                    // The whole merged stack is passed because insert expects the slot's new full
                    // contents.
                    inv.insert(i, merged);
                    stack.shrink(toMove);
                }
            }
        }
        // 再找空槽放剩的
        for (int i = 0; i < slots && !stack.isEmpty(); i++) {
            net.minecraft.world.item.ItemStack slot = inv.getStackInSlot(i);
            if (slot.isEmpty()) {
                // split takes up to one full stack off the remainder and shrinks stack by the same
                // amount.
                inv.insert(i, stack.split(stack.getMaxStackSize()));
            }
        }
    }

    // 扫到的 Tom 容器：已打开的句柄 + 距离
    record FoundTE(TomInv inv, double distSqr) {}

    // ===================== 无线存储终端（生存模式）=====================
    /**
     * 无线存储终端支持：玩家身上若带有**已绑定**存储终端的 Tom 终端物品，取物时直接从绑定的
     * {@code StorageTerminalBlockEntity} 网络抽，不需要靠近。
     *
     * <p>全部走反射：类路径 {@code StorageTerminalBlockEntity} / {@code StoredItemStack} /
     * {@code Content.boundPosComponent}（DataComponentType）都先探存在再用。各 Tom 版本
     * 类包路径不一，用 {@link WirelessRefs#loadFirst} 逐个试；组件 API 在
     * {@code getOrInit} 里一次性 best-effort 探，失败只会改走 NBT 或回退半径扫描。
     *
     * <p>绑定目标必须已加载（{@code resolveBlockEntity} 查到非 null 才用）；终端类找不到整体短路。
     * 返回 null 表示"走不了无线路径或无线网络里没这物品，回退半径扫描"（那边可能有别的 Tom 容器有货）。
     */
    private SourceResult tryWirelessTerminal(MinecraftServer server, ServerPlayer sp, Item target, int desiredAmount) {
        // The reflective table is built once per JVM; null means the wireless path never applies.
        WirelessRefs refs = WirelessRefs.getOrInit();
        if (refs == null) return null; // 反射表初始化失败（Tom 缺失/版本不符）→ 静默回退半径扫描

        // 先在玩家身上找已绑定的终端物品，没有就不开主线程任务
        net.minecraft.world.item.ItemStack terminal = refs.findTerminalOnPerson(sp);
        // This lookup runs before any server task is queued, so players without a bound item cost
        // only an inventory walk.
        if (terminal == null) return null; // 身上没带无线终端 → 回退半径扫描

        // 在服务端主线程执行网络取物
        return ServerThreadExecutor.run(server, () -> {
            // The binding is read again on the server thread, and null falls back to the radius
            // scan.
            WirelessRefs.Bound bound = refs.readBound(terminal);
            if (bound == null) {
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 身上的无线终端未绑定存储终端，回退半径扫描");
                return null;
            }
            BlockEntity be = refs.resolveBlockEntity(server, bound);
            // The isInstance check makes sure the block at the bound position is still a storage
            // terminal before its methods are invoked.
            if (be == null || !refs.terminalCls.isInstance(be)) {
                // 绑定目标不在已加载区块（或已拆）→ 检测失败，回退半径扫描
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 无线终端绑定的存储终端不在已加载区块（维度={} 坐标={}），回退半径扫描",
                        bound.dimStr(), bound.pos());
                return null;
            }
            // 反射：StorageTerminalBlockEntity.getStacks() → Map，key 为 StoredItemStack
            try {
                // Keys are the network's stored stacks; only the keys are used to pick what to
                // pull.
                Map<?, ?> stacks = (Map<?, ?>) refs.getStacks.invoke(be);
                // 找匹配 target 的 StoredItemStack
                Object matched = null;
                // The first key whose stack has the same item wins; components are not compared
                // here.
                for (Object key : stacks.keySet()) {
                    Object st = refs.storedGetStack.invoke(key);
                    if (st instanceof net.minecraft.world.item.ItemStack is && !is.isEmpty()
                            && is.getItem() == target) {
                        matched = key;
                        break;
                    }
                }
                if (matched == null) {
                    GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 绑定网络中没有 {}，回退半径扫描", target);
                    return null; // 无线网络没有 → 回退半径扫描（可能有别的 Tom 容器有货）
                }
                // pullStack(StoredItemStack, long count) → 取出的 StoredItemStack
                Object pulled = refs.pullStack.invoke(be, matched, (long) desiredAmount);
                // A null pull means no result from the network and leads to the radius scan.
                if (pulled == null) return null;
                // getActualStack() → ItemStack
                Object actual = refs.storedGetActualStack.invoke(pulled);
                // An empty or non-ItemStack result skips placement and falls through to null.
                if (actual instanceof net.minecraft.world.item.ItemStack pulledStack && !pulledStack.isEmpty()) {
                    int placed = InventoryPlacer.placeIntoPlayer(sp, pulledStack);
                    // Worked case: pulled 32, placed 20 pushes 12 back and returns ok(20); placed
                    // 0 pushes all 32 back and returns fail.
                    if (placed < pulledStack.getCount()) {
                        // 身上满了 → 溢出物回滚到无线网络，避免悬空丢失
                        int back = pulledStack.getCount() - placed;
                        refs.pushStackItemStack.invoke(be, pulledStack.copyWithCount(back));
                        if (placed <= 0) return SourceResult.fail("身上已满");
                    }
                    GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 无线终端从绑定网络取出 {}x{}", placed, target);
                    return placed > 0 ? SourceResult.ok(placed) : null;
                }
            } catch (Throwable t) {
                // 任何反射调用失败都记日志，回退半径扫描
                GarroRixMod.LOGGER.warn("[GarroRix] tomsstorage: 无线终端取物异常，回退半径扫描", t);
            }
            // Reached when the pulled stack was empty or a reflective call threw, sending take to
            // the radius scan.
            return null;
        }, null);
    }

    /**
     * 无线存储终端的反射表。全部走反射；类路径在多个 Tom 版本间不一致，用 {@link #loadFirst} 逐个尝试。
     * 绑定坐标优先走组件（{@code Content.boundPosComponent} + {@code ItemStack.get}），组件不可用时走
     * NBT 读取（详见 readBound）。
     */
    private static final class WirelessRefs {
        /**
         * Set before the attempt, so a failed initialization is never retried; getOrInit is
         * synchronized to guard both statics.
         */
        private static boolean INIT_TRIED = false;
        private static WirelessRefs INSTANCE;

        /**
         * Class of the storage terminal block; resolved block entities must be instances of it.
         */
        final Class<?> terminalCls;
        final java.lang.reflect.Method getStacks;
        final java.lang.reflect.Method pullStack;
        final java.lang.reflect.Method pushStackItemStack;
        final java.lang.reflect.Method storedGetStack;
        final java.lang.reflect.Method storedGetActualStack;
        // NBT 取绑定坐标（详见 readBound）
        final java.lang.reflect.Method itemGetTag;    // ItemStack.getTag/m_41783_/method_7969 → CompoundTag
        // 组件路径：Content.boundPosComponent（DataComponentType<WorldPos>）
        final java.lang.Object boundPosComponent;     // DataComponentType instance（组件路径用）
        /**
         * Used only together with boundPosComponent on the component path of readBound.
         */
        final java.lang.reflect.Method stackGet;      // ItemStack.get(DataComponentType)

        private WirelessRefs(Class<?> terminalCls,
                             java.lang.reflect.Method getStacks, java.lang.reflect.Method pullStack,
                             java.lang.reflect.Method pushStackItemStack,
                             java.lang.reflect.Method storedGetStack, java.lang.reflect.Method storedGetActualStack,
                             java.lang.reflect.Method itemGetTag,
                             java.lang.Object boundPosComponent, java.lang.reflect.Method stackGet,
                             java.lang.reflect.Method worldPosDim, java.lang.reflect.Method worldPosPos) {
            this.terminalCls = terminalCls;
            this.getStacks = getStacks;
            this.pullStack = pullStack;
            this.pushStackItemStack = pushStackItemStack;
            this.storedGetStack = storedGetStack;
            this.storedGetActualStack = storedGetActualStack;
            this.itemGetTag = itemGetTag;
            this.boundPosComponent = boundPosComponent;
            this.stackGet = stackGet;
            this.worldPosDim = worldPosDim;
            this.worldPosPos = worldPosPos;
        }

        /**
         * Required lookups fail hard and disable the whole table, while the component and tag
         * probes only leave their own fields null.
         */
        static synchronized WirelessRefs getOrInit() {
            if (INIT_TRIED) return INSTANCE;
            INIT_TRIED = true;
            try {
                // Candidate package paths are tried in order, and the first loadable class is
                // used.
                Class<?> termCls = loadFirst(
                        "com.tom.storagemod.tile.StorageTerminalBlockEntity",
                        "com.tom.storagemod.block.entity.StorageTerminalBlockEntity");
                Class<?> storedCls = loadFirst(
                        "com.tom.storagemod.util.StoredItemStack",
                        "com.tom.storagemod.inventory.StoredItemStack");
                // Thrown on purpose so the outer catch logs the reason and leaves INSTANCE null.
                if (termCls == null || storedCls == null)
                    throw new ClassNotFoundException("StorageTerminalBlockEntity / StoredItemStack");

                // Any missing required method throws NoSuchMethodException into the outer catch.
                java.lang.reflect.Method getStacks = termCls.getMethod("getStacks");
                java.lang.reflect.Method pullStack = termCls.getMethod("pullStack", storedCls, long.class);
                java.lang.reflect.Method pushStackItemStack = termCls.getMethod("pushStack",
                        net.minecraft.world.item.ItemStack.class);
                java.lang.reflect.Method storedGetStack = storedCls.getMethod("getStack");
                java.lang.reflect.Method storedGetActualStack = storedCls.getMethod("getActualStack");

                // 组件路径：Content.boundPosComponent + ItemStack.get — 一次性探，失败字段留 null 不抛
                java.lang.Object boundPosComponent = null;
                java.lang.reflect.Method stackGet = null;
                java.lang.reflect.Method worldPosDim = null;
                java.lang.reflect.Method worldPosPos = null;
                // Separate try, so a failed component probe only disables the component path.
                try {
                    Class<?> contentType = ClassLookup.forName(
                            "net.minecraft.core.component.DataComponentType",
                            "net.minecraft.class_9331");
                    Class<?> contentCls = Class.forName("com.tom.storagemod.Content");
                    java.lang.reflect.Field bpf = contentCls.getField("boundPosComponent");
                    // 字段值用 Object 接，再反射调用 .get() 取出 DataComponentType instance
                    java.lang.Object supplier = bpf.get(null); // null 因为是 static field
                    // The static field holds a holder object, and its get() gives the component
                    // type passed to ItemStack.get.
                    java.lang.reflect.Method holderGet = supplier.getClass().getMethod("get");
                    java.lang.Object componentType = holderGet.invoke(supplier);
                    Class<?> worldPosCls = Class.forName("com.tom.storagemod.components.WorldPos");
                    // ClassLookup.method tries the listed candidate names for a method taking the
                    // component type.
                    stackGet = ClassLookup.method(ItemStack.class,
                            new String[]{"get", "method_57824"}, contentType);
                    worldPosDim = worldPosCls.getMethod("dim");
                    worldPosPos = worldPosCls.getMethod("pos");
                    // Assigned last, so it is non-null only when every earlier probe step
                    // succeeded.
                    boundPosComponent = componentType;
                } catch (Throwable ignored) {
                    // 组件 API 不可用，检测失败不阻塞 init
                    boundPosComponent = null; stackGet = null; worldPosDim = null; worldPosPos = null;
                }

                // NBT 路径：ItemStack → CompoundTag 找 BindX/Y/Z/BindDim
                java.lang.reflect.Method itemGetTag = null;
                // The first name that resolves is used; if none does, itemGetTag stays null and
                // the tag path is skipped.
                for (String n : new String[]{"getTag", "m_41783_", "method_7969"}) {
                    try { itemGetTag = ItemStack.class.getMethod(n); break; } catch (Throwable ignored) {}
                }

                INSTANCE = new WirelessRefs(termCls,
                        getStacks, pullStack, pushStackItemStack, storedGetStack, storedGetActualStack,
                        itemGetTag, boundPosComponent, stackGet,
                        worldPosDim, worldPosPos);
                // Logs which binding reader is active: components when the probe succeeded,
                // otherwise only the tag path.
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 无线终端支持已就绪（终端类={}，绑定方式={}）",
                        termCls.getName(),
                        boundPosComponent != null ? "组件+可能的NBT" : "NBT");
            } catch (Throwable t) {
                GarroRixMod.LOGGER.info("[GarroRix] tomsstorage: 无线终端支持不可用（Tom 未装或版本不支持）：{}", t.toString());
                INSTANCE = null;
            }
            return INSTANCE;
        }

        /** 多个候选类路径里取第一个能 load 的。 */
        private static Class<?> loadFirst(String... names) {
            // Goes through SoftDependCache, which returns null for classes that cannot be loaded.
            for (String n : names) {
                Class<?> c = SoftDependCache.loadClass(n);
                if (c != null) return c;
            }
            return null;
        }

        // WorldPos record accessor（组件路径不可用时为 null）
        final java.lang.reflect.Method worldPosDim;
        /**
         * Both set only when the component probe succeeds; readBound checks all four component
         * fields before use.
         */
        final java.lang.reflect.Method worldPosPos;

        /**
         * 在玩家身上（主背包 / 盔甲槽 / 副手 / Curios）找一个**带绑定数据**的 Tom 存储终端物品。
         * 判定用 {@link #readBound}（识别组件 WorldPos + BindX/Y/Z NBT）。
         */
        net.minecraft.world.item.ItemStack findTerminalOnPerson(net.minecraft.server.level.ServerPlayer sp) {
            // Search order is inventory slots, then head, chest, legs, feet and offhand, then
            // accessory slots; the first stack with a readable binding wins.
            net.minecraft.world.entity.player.Inventory inv = sp.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                net.minecraft.world.item.ItemStack s = inv.getItem(i);
                // Any item carrying readable binding data qualifies, since the test is readBound
                // rather than the item type.
                if (!s.isEmpty() && readBound(s) != null) return s;
            }
            for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                    net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                    net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET,
                    net.minecraft.world.entity.EquipmentSlot.OFFHAND}) {
                net.minecraft.world.item.ItemStack s = sp.getItemBySlot(slot);
                if (!s.isEmpty() && readBound(s) != null) return s;
            }
            // Curios 饰品栏的无线存储终端（同样用 readBound 据 NBT/组件判定绑定态）
            for (net.minecraft.world.item.ItemStack s : com.garrorix.util.CuriosInventory.getStacks(sp)) {
                // Accessory stacks are checked with the same readBound test as the other slots.
                if (readBound(s) != null) return s;
            }
            return null;
        }

        /** 绑定信息：维度字符串 + 坐标。读取成功才返回；失败返回 null。 */
        record Bound(String dimStr, net.minecraft.core.BlockPos pos) {}

        /** 通用读终端绑定坐标——优先**组件**，fallback **NBT**。 */
        Bound readBound(net.minecraft.world.item.ItemStack terminal) {
            // 1) 组件路径：ItemStack.get(boundPosComponent) → WorldPos → (dim, pos)
            if (boundPosComponent != null && stackGet != null && worldPosDim != null && worldPosPos != null) {
                // Any failure here is swallowed so the tag path below still gets a chance.
                try {
                    java.lang.Object worldPos = stackGet.invoke(terminal, boundPosComponent);
                    if (worldPos != null) {
                        java.lang.Object dimKey = worldPosDim.invoke(worldPos);
                        java.lang.Object posObj = worldPosPos.invoke(worldPos);
                        if (dimKey instanceof net.minecraft.resources.ResourceKey<?> rk
                                && posObj instanceof net.minecraft.core.BlockPos bp) {
                            // The dimension is stored as its location string, which
                            // resolveBlockEntity compares against each level's location.
                            return new Bound(rk.location().toString(), bp);
                        }
                    }
                } catch (Throwable ignored) {}
            }
            // 2) NBT 路径：getTag → BindX/Y/Z/BindDim（绑定坐标直接写在 CompoundTag 里）
            if (itemGetTag != null) {
                try {
                    java.lang.Object tagObj = itemGetTag.invoke(terminal);
                    // BindX must be present; BindY and BindZ are read with getInt, which gives 0
                    // when they are missing.
                    if (!(tagObj instanceof net.minecraft.nbt.CompoundTag tag) || !tag.contains("BindX")) return null;
                    net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(
                            tag.getInt("BindX"), tag.getInt("BindY"), tag.getInt("BindZ"));
                    String dim = tag.getString("BindDim");
                    // An empty dimension string cannot match any level, so it counts as unbound.
                    if (dim.isEmpty()) return null;
                    return new Bound(dim, pos);
                } catch (Throwable ignored) {}
            }
            // Reached when neither path is available or neither found a binding.
            return null;
        }

        /** 把绑定坐标按维度字符串解析回 BlockEntity；找不到（未加载 / 已拆）返回 null。 */
        net.minecraft.world.level.block.entity.BlockEntity resolveBlockEntity(
                net.minecraft.server.MinecraftServer server, Bound bound) {
            // A null server, binding or dimension string resolves to no block entity.
            if (server == null || bound == null || bound.dimStr() == null) return null;
            net.minecraft.server.level.ServerLevel sl = null;
            // Linear search over all levels, matching by location string.
            for (net.minecraft.server.level.ServerLevel l : server.getAllLevels()) {
                if (l.dimension().location().toString().equals(bound.dimStr())) { sl = l; break; }
            }
            // Null when no level matches the dimension or no block entity sits at the position.
            return sl == null ? null : sl.getBlockEntity(bound.pos());
        }
    }
}
