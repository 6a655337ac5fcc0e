/*
 * Takes up to a requested amount of one item from container block entities in a cube around the
 * server-side player and places it into the player's inventory. A first server-thread task visits
 * every block position within the radius and collects each container holding the item, with its
 * squared distance. It also counts what it saw, for logging. A second server-thread task then
 * empties matching slots nearest container first, passing each removed part to InventoryPlacer and
 * writing back any part that did not fit. The two tasks share totalTaken and failReason, which
 * take reads after the second returns.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceManager;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.ServerThreadExecutor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * 来源：周围的容器方块（箱子 / 桶等）。
 *
 * <p>依赖服务端 BlockEntity 扫描 + 服务端 Player 容器。整体流程：
 * <ol>
 *   <li>SourceServerAccess 拿 ServerPlayer，再取 MinecraftServer + ServerLevel</li>
 *   <li>扫描和取物分别包在 ServerThreadExecutor.run 中在服务端线程执行</li>
 *   <li>按距离升序</li>
 *   <li>取出后经 InventoryPlacer 尝试放入身上；剩余还回容器</li>
 * </ol>
 */
public class SourceNearbyChest implements ItemSource {

    /**
     * Used when the source has no config entry or its radius is null; the cube has side
     * 2*radius+1, so 16 means 33 positions per axis and 35937 positions in all.
     */
    private static final int DEFAULT_RADIUS = 16;

    @Override public String name() { return "nearbyChest"; }
    @Override public Component displayName() { return Component.literal("\u5468\u56f4\u7bb1\u5b50"); }
    @Override public boolean isAvailable() { return true; }

    @Override
    public SourceResult take(Player player, String itemId, int desiredAmount) {
        Item target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        ServerPlayer sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: \u670d\u52a1\u7aef\u73a9\u5bb6\u4e0d\u53ef\u7528\uff08\u591a\u4eba\u6a21\u5f0f\uff1f\uff09\uff0c\u8df3\u8fc7");
            return SourceResult.notHandled();
        }

        MinecraftServer server = sp.getServer();
        ServerLevel level = sp.serverLevel();
        BlockPos center = sp.blockPosition();

        // The config is looked up by name(), so its key is nearbyChest.
        SourceConfig cfg = SourceManager.getInstance().configs().get(name());
        int radius = (cfg != null && cfg.radius() != null) ? cfg.radius() : DEFAULT_RADIUS;

        /** 扫描结果，持有必要的统计用于详细日志 */
        record ScanResult(List<FoundBE> found, int totalBes, int containerBes, int chestBes, int barrelBes) {}

        // 扫描必须在服务端线程做：读 BlockEntity 是状态读取，要线程安全。
        ScanResult result = ServerThreadExecutor.run(server, () -> {
            // AtomicInteger gives counters the lambda can update, since captured locals must be
            // effectively final; they feed only the log lines, while found drives the take.
            List<FoundBE> found = new ArrayList<>();
            AtomicInteger beCount = new AtomicInteger();
            AtomicInteger containers = new AtomicInteger();
            AtomicInteger chests = new AtomicInteger();
            AtomicInteger barrels = new AtomicInteger();
            // betweenClosed includes both corners, so the cube is inclusive on every side.
            for (BlockPos pos : BlockPos.betweenClosed(
                    center.offset(-radius, -radius, -radius),
                    center.offset(radius, radius, radius))) {
                BlockEntity be = level.getBlockEntity(pos);
                if (be == null) continue;
                beCount.incrementAndGet();
                if (be instanceof ChestBlockEntity) chests.incrementAndGet();
                if (be instanceof BarrelBlockEntity) barrels.incrementAndGet();
                // Only Container block entities are searched; the pattern binds the cast value for
                // the contains check.
                if (!(be instanceof Container container)) continue;
                containers.incrementAndGet();
                if (inventoryContains(container, target)) {
                    // Squared distance skips the square root and still sorts in the same order as
                    // true distance.
                    found.add(new FoundBE(container, pos.distSqr(center)));
                }
            }
            return new ScanResult(found, beCount.get(), containers.get(), chests.get(), barrels.get());
        }, new ScanResult(List.of(), 0, 0, 0, 0));

        // A scan that saw no block entity at all, which is also what the fallback ScanResult
        // reports, gets its own log line apart from one that saw entities but no match.
        if (result.totalBes() == 0) {
            GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: \u534a\u5f84 {} \u5185\u4e00\u4e2a BE \u90fd\u6ca1\u626b\u5230\uff08chunk \u6ca1\u52a0\u8f7d\uff1f\u670d\u52a1\u7aef\u7ebf\u7a0b\u95ee\u9898\uff1f\uff09", radius);
        } else {
            GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: \u534a\u5f84 {} \u626b\u5230 {} \u4e2a BE\uff08{} ChestBlockEntity / {} BarrelBlockEntity / {} Container\uff09",
                    radius, result.totalBes(), result.chestBes(), result.barrelBes(), result.containerBes());
        }

        if (result.found().isEmpty()) {
            GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: \u534a\u5f84 {} \u5185\u672a\u627e\u5230\u542b {} \u7684\u5bb9\u5668", radius, target);
            return SourceResult.notHandled();
        }

        List<FoundBE> foundSorted = new ArrayList<>(result.found());
        // Ascending distSqr makes the nearest containers give up items first; equal distances keep
        // scan order because List.sort is stable.
        foundSorted.sort(Comparator.comparingDouble(FoundBE::distSqr));

        GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: \u627e\u5230 {} \u4e2a\u542b {} \u7684\u5bb9\u5668\uff0c\u5f00\u59cb\u53d6\u7269", foundSorted.size(), target);

        // 取物整体跑在服务端线程
        AtomicInteger totalTaken = new AtomicInteger();
        // Written inside the server-thread task and read after it; a non-empty value marks that
        // placement fell short.
        StringBuilder failReason = new StringBuilder();
        Boolean ok = ServerThreadExecutor.run(server, () -> {
            for (FoundBE fc : foundSorted) {
                // Both loops compare totalTaken with desiredAmount so work stops once enough is
                // placed: desiredAmount 10 over containers of 6 and 7 takes 6 from the nearer and
                // 4 from the next, if all fit.
                if (totalTaken.get() >= desiredAmount) break;
                for (int i = 0; i < fc.inv.getContainerSize() && totalTaken.get() < desiredAmount; i++) {
                    ItemStack slot = fc.inv.getItem(i);
                    // Each slot is checked again, since the scan only recorded that the container
                    // held the item somewhere.
                    if (slot.isEmpty() || !slot.is(target)) continue;
                    int canTake = Math.min(slot.getCount(), desiredAmount - totalTaken.get());
                    ItemStack extracted = fc.inv.removeItem(i, canTake);
                    if (extracted.isEmpty()) continue;
                    int placed = InventoryPlacer.placeIntoPlayer(sp, extracted);
                    totalTaken.addAndGet(placed);
                    // Example: a slot of 32 with canTake 10 keeps 22; if 4 are placed, 6 go back
                    // and the slot is set to 28.
                    if (placed < extracted.getCount()) {
                        // 身上满，把剩下的塞回（槽位里未取走的部分一并保留）
                        int back = extracted.getCount() - placed;
                        if (back > 0) {
                            ItemStack toReturn = extracted.copy();
                            toReturn.setCount(back + fc.inv.getItem(i).getCount());
                            fc.inv.setItem(i, toReturn);
                        }
                        failReason.append("\u8eab\u4e0a\u5df2\u6ee1");
                        // Returning false ends both loops; totalTaken still holds what was placed
                        // before this point.
                        return false;
                    }
                }
            }
            return true;
        }, false);

        int total = totalTaken.get();
        GarroRixMod.LOGGER.info("[GarroRix] nearbyChest: \u5b9e\u9645\u53d6\u51fa {}x{}", total, target);
        // When the task returned false or nothing was taken, the result is fail with the reason if
        // one was recorded, otherwise notHandled, so an ok is only reported when the task returned
        // true.
        if (total <= 0 || !ok) {
            return failReason.length() > 0
                    ? SourceResult.fail(failReason.toString())
                    : SourceResult.notHandled();
        }
        return SourceResult.ok(total);
    }

    /** 容器引用 + 与中心的距离平方（用于排序） */
    record FoundBE(Container inv, double distSqr) {}

    /**
     * Returns at the first non-empty matching slot; a container with no slots or no match gives
     * false.
     */
    private boolean inventoryContains(Container inv, Item target) {
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.is(target)) return true;
        }
        return false;
    }
}
