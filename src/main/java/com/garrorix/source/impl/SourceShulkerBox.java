/*
 * Takes up to a requested amount of one item out of shulker box stacks carried by the player,
 * reading and rewriting each box's contents by reflection on the container data component. A
 * static initializer looks up the component classes, the CONTAINER component, the EMPTY contents
 * value and four methods once, and HAS_DATA_COMPONENTS stays false if any step fails. take runs on
 * the server thread: it collects box stacks from the inventory and offhand, drains matching items
 * from each box in order with takeFromShulker, and places them into the player's inventory.
 * putBack returns any part that did not fit to the same box.
 */
package com.garrorix.source.impl;

import com.garrorix.GarroRixMod;
import com.garrorix.source.ItemSource;
import com.garrorix.source.SourceResult;
import com.garrorix.source.SourceServerAccess;
import com.garrorix.util.ClassLookup;
import com.garrorix.util.InventoryPlacer;
import com.garrorix.util.ItemResolver;
import com.garrorix.util.ServerThreadExecutor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;

/**
 * 来源：身上的潜影盒——按顺序遍历主背包 + 副手的潜影盒并从中取物。
 *
 * <p>这部分依赖 {@code DataComponents.CONTAINER}，整体走反射动态查找；失败时只记录
 * 调试日志并返回不可用。
 *
 * <p>用到的成员：
 * <ul>
 *   <li>{@code DataComponents.CONTAINER} (静态 DataComponentType 字段)</li>
 *   <li>{@code ItemStack.getOrDefault(DataComponentType, default)} 返回 ItemContainerContents</li>
 *   <li>{@code ItemStack.set(DataComponentType, value)} 写回</li>
 *   <li>{@code ItemContainerContents.EMPTY} / {@code .stream()}</li>
 *   <li>{@code ItemContainerContents.fromItems(Stream<ItemStack>)}</li>
 * </ul>
 */
@SuppressWarnings("unchecked")
public class SourceShulkerBox implements ItemSource {

    // 反射句柄；类加载时初始化一次。失败则 isAvailable() 返回 false。
    private static final boolean HAS_DATA_COMPONENTS;
    private static final Class<?> DATA_COMPONENTS_CLS;
    private static final Class<?> DATA_COMPONENT_TYPE_CLS;
    /**
     * The static CONTAINER component value, passed as the key to both getOrDefault and set.
     */
    private static final Object DATA_COMPONENT_CONTAINER;
    /**
     * Default for getOrDefault, so a box with no contents component reads as this value instead of
     * null.
     */
    private static final Object ITEM_CONTAINER_CONTENTS_EMPTY;
    private static final Method GET_OR_DEFAULT;       // ItemStack.getOrDefault(DataComponentType, default)
    private static final Method SET_COMPONENT;        // ItemStack.set(DataComponentType, value)
    private static final Method CONTENTS_STREAM;      // ItemContainerContents.stream()
    private static final Method CONTENTS_FROM_ITEMS;  // ItemContainerContents.fromItems(Stream<ItemStack>)

    static {
        // Each handle is collected in a local so every final field is assigned exactly once after
        // the try, whether or not it succeeded.
        boolean ok = false;
        Class<?> dcls = null, dtcls = null;
        Object container = null, empty = null;
        Method getOrDefault = null, set = null, stream = null, fromItems = null;
        try {
            // Each class is looked up under two candidate names through ClassLookup.
            Class<?> dataComponents = dcls = ClassLookup.forName(
                    "net.minecraft.core.component.DataComponents",
                    "net.minecraft.class_9334");
            Class<?> dataComponentType = dtcls = ClassLookup.forName(
                    "net.minecraft.core.component.DataComponentType",
                    "net.minecraft.class_9331");
            Class<?> itemContainerContents = ClassLookup.forName(
                    "net.minecraft.world.item.component.ItemContainerContents",
                    "net.minecraft.class_9288");

            // A null field becomes an exception so the catch handles it like any other lookup
            // failure.
            Field containerField = ClassLookup.field(dataComponents, "CONTAINER", "field_49622");
            if (containerField == null) throw new NoSuchFieldException("CONTAINER");
            // get(null) reads a static field, so no instance is needed.
            container = containerField.get(null);

            Field emptyField = ClassLookup.field(itemContainerContents, "EMPTY", "field_49334");
            if (emptyField == null) throw new NoSuchFieldException("EMPTY");
            empty = emptyField.get(null);

            // The value parameter is looked up as Object, which is what a generic type parameter
            // erases to.
            getOrDefault = ClassLookup.method(ItemStack.class, new String[]{"getOrDefault", "method_57825"}, dataComponentType, Object.class);
            set = ClassLookup.method(ItemStack.class, new String[]{"set", "method_57379"}, dataComponentType, Object.class);
            stream = ClassLookup.method(itemContainerContents, new String[]{"stream", "method_57489"});
            fromItems = ClassLookup.method(itemContainerContents, new String[]{"fromItems", "method_57493"}, Stream.class);
            // A missing method is turned into an exception, so ok is only set when all four
            // handles exist.
            if (getOrDefault == null || set == null || stream == null || fromItems == null) {
                throw new NoSuchMethodException("shulkerBox \u53cd\u5c04\u6210\u5458\u7f3a\u5931");
            }
            ok = true;
        } catch (Throwable t) {
            GarroRixMod.LOGGER.debug("[GarroRix] shulkerBox: DataComponents \u53cd\u5c04\u5931\u8d25\uff081.20.1?\uff09\uff0c\u6574\u6e90\u4e0d\u53ef\u7528");
        }
        HAS_DATA_COMPONENTS = ok;
        DATA_COMPONENTS_CLS = dcls;
        DATA_COMPONENT_TYPE_CLS = dtcls;
        DATA_COMPONENT_CONTAINER = container;
        ITEM_CONTAINER_CONTENTS_EMPTY = empty;
        GET_OR_DEFAULT = getOrDefault;
        SET_COMPONENT = set;
        CONTENTS_STREAM = stream;
        CONTENTS_FROM_ITEMS = fromItems;
    }

    @Override public String name() { return "shulkerBox"; }
    @Override public Component displayName() { return Component.literal("\u8eab\u4e0a\u7684\u6f5c\u5f71\u76d2"); }

    @Override
    public boolean isAvailable() { return HAS_DATA_COMPONENTS; }

    @Override
    public SourceResult take(Player player, String itemId, int desiredAmount) {
        // Without the handles the reflective calls below cannot run, so the source declines.
        if (!HAS_DATA_COMPONENTS) return SourceResult.notHandled();
        Item target = ItemResolver.resolve(itemId);
        if (target == null) return SourceResult.notHandled();

        ServerPlayer sp = SourceServerAccess.getServerPlayer(player);
        if (sp == null) {
            GarroRixMod.LOGGER.debug("[GarroRix] shulkerBox: \u670d\u52a1\u7aef\u73a9\u5bb6\u4e0d\u53ef\u7528");
            return SourceResult.notHandled();
        }

        // The boxes and the player's inventory change on the server thread only.
        return ServerThreadExecutor.run(sp.getServer(), () -> {
            // Contents are later written back onto these same stack objects returned by getItem
            // and getItemBySlot.
            List<ItemStack> shulkers = findPlayerShulkers(sp);
            if (shulkers.isEmpty()) {
                GarroRixMod.LOGGER.info("[GarroRix] shulkerBox: \u8eab\u4e0a\u6ca1\u6709\u6f5c\u5f71\u76d2\uff0c\u8df3\u8fc7");
                return SourceResult.notHandled();
            }
            GarroRixMod.LOGGER.info("[GarroRix] shulkerBox: \u53d1\u73b0 {} \u4e2a\u6f5c\u5f71\u76d2\uff0c\u5f00\u59cb\u53d6\u7269", shulkers.size());

            int total = 0;
            // Boxes are drained in list order, inventory slots first and the offhand last, and
            // each call asks only for what is still missing.
            for (ItemStack shulker : shulkers) {
                if (total >= desiredAmount) break;
                ItemStack extracted = takeFromShulker(shulker, target, desiredAmount - total);
                if (extracted.isEmpty()) continue;
                int placed = InventoryPlacer.placeIntoPlayer(sp, extracted);
                total += placed;
                // takeFromShulker has already rewritten this box without the extracted items, so
                // only the unplaced count goes back: 20 extracted and 12 placed returns 8.
                if (placed < extracted.getCount()) {
                    int back = extracted.getCount() - placed;
                    if (back > 0) {
                        ItemStack toReturn = extracted.copy();
                        toReturn.setCount(back);
                        putBack(shulker, toReturn);
                    }
                    return SourceResult.fail("\u8eab\u4e0a\u5df2\u6ee1");
                }
            }
            return total > 0 ? SourceResult.ok(total) : SourceResult.notHandled();
        }, SourceResult.notHandled());
    }

    /** 背包 + 副手 */
    private List<ItemStack> findPlayerShulkers(Player player) {
        List<ItemStack> result = new ArrayList<>();
        Inventory inv = player.getInventory();
        // Slots are checked in ascending index order across every slot the inventory reports.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (isShulker(s)) result.add(s);
        }
        ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
        if (isShulker(offhand)) result.add(offhand);
        return result;
    }

    /**
     * Testing the block type matches boxes of every color, since each is a ShulkerBoxBlock.
     */
    private boolean isShulker(ItemStack s) {
        if (s.isEmpty()) return false;
        return s.getItem() instanceof BlockItem bi
                && bi.getBlock() instanceof ShulkerBoxBlock;
    }

    /** 读 ICC 为一个可变 List<ItemStack> */
    private List<ItemStack> readContents(ItemStack shulker) {
        try {
            // A box with no contents component yields the EMPTY contents value.
            Object contents = GET_OR_DEFAULT.invoke(shulker, DATA_COMPONENT_CONTAINER, ITEM_CONTAINER_CONTENTS_EMPTY);
            if (contents == null) return new ArrayList<>();
            Stream<ItemStack> stream =
                    (Stream<ItemStack>) CONTENTS_STREAM.invoke(contents);
            // The stream is gathered into a fresh ArrayList so callers can edit, replace and
            // append entries before writing them back.
            List<ItemStack> list = new ArrayList<>();
            stream.forEach(list::add);
            return list;
        } catch (Throwable t) {
            // Any reflection failure is logged and read as an empty box, so takeFromShulker finds
            // nothing to take.
            GarroRixMod.LOGGER.warn("[GarroRix] shulkerBox: readContents \u5931\u8d25", t);
            return new ArrayList<>();
        }
    }

    /** 把更新后的 List<ItemStack> 写回到 shulker 的 CONTAINER */
    private void writeContents(ItemStack shulker, List<ItemStack> items) {
        try {
            Stream<ItemStack> stream = items.stream();
            // A new contents value is built from the edited list and set on the stack, replacing
            // the old one; the null receiver calls the static factory.
            Object newContents = CONTENTS_FROM_ITEMS.invoke(null, stream);
            SET_COMPONENT.invoke(shulker, DATA_COMPONENT_CONTAINER, newContents);
        } catch (Throwable t) {
            // A failed write is only logged; the caller carries on with whatever it already holds.
            GarroRixMod.LOGGER.warn("[GarroRix] shulkerBox: writeContents \u5931\u8d25", t);
        }
    }

    /** 从这个 shulker 里取出最多 amount 个目标物品，并写回剩余内容 */
    private ItemStack takeFromShulker(ItemStack shulker, Item target, int amount) {
        // Reads, edits and writes one box; the write only happens when something was taken, so a
        // box with no match is left untouched.
        List<ItemStack> current = readContents(shulker);
        ItemStack extracted = ItemStack.EMPTY;
        int remaining = amount;
        // The loop ends once remaining reaches zero: amount 10 over slots of 4 and 16 takes 4,
        // then 6, leaving the second slot at 10.
        for (int i = 0; i < current.size() && remaining > 0; i++) {
            ItemStack slot = current.get(i);
            if (slot.isEmpty() || !slot.is(target)) continue;
            // Only pieces like the first one, components included, join it.
            if (!extracted.isEmpty() && !ItemStack.isSameItemSameComponents(slot, extracted)) continue;
            int canTake = Math.min(slot.getCount(), remaining);
            // 直接减少原 stack 的 count（List 里是同一个引用）
            ItemStack took = slot.split(canTake);
            remaining -= took.getCount();
            // The first piece is copied so that extracted is its own stack. Later pieces, alike,
            // only add to its count.
            if (extracted.isEmpty()) extracted = took.copy();
            else extracted.grow(took.getCount());
        }
        if (!extracted.isEmpty()) {
            writeContents(shulker, current);
        }
        return extracted;
    }

    /** 把没塞完的物品重新组装回 shulker（尽量合并到已有同类堆叠） */
    private void putBack(ItemStack shulker, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Reads the box as takeFromShulker left it, so returned items join what remains there.
        List<ItemStack> current = readContents(shulker);
        // The first pass tops up existing stacks of the same item and components up to their max
        // stack size.
        // Example: a slot at 60 of 64 with 10 returning ends at 64, and 6 are left.
        for (int i = 0; i < current.size() && !stack.isEmpty(); i++) {
            ItemStack slot = current.get(i);
            if (slot.isEmpty()) continue;
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                // The slot's own max stack size bounds the top-up, so a full slot has space 0 and
                // is passed over.
                int space = slot.getMaxStackSize() - slot.getCount();
                if (space > 0) {
                    int toMove = Math.min(space, stack.getCount());
                    slot.grow(toMove);
                    stack.shrink(toMove);
                }
            }
        }
        // The second pass puts whatever is left into empty slots, at most a full stack in each.
        for (int i = 0; i < current.size() && !stack.isEmpty(); i++) {
            if (current.get(i).isEmpty()) {
                // split removes at most a full stack: 70 of a 64-stack item fills one empty slot
                // with 64 and leaves 6 for the next.
                current.set(i, stack.split(stack.getMaxStackSize()));
            }
        }
        // 没有空位时直接追加到末尾
        while (!stack.isEmpty()) current.add(stack.split(stack.getMaxStackSize()));
        // The list may be longer than before; every entry, appended ones included, goes to
        // fromItems.
        writeContents(shulker, current);
    }
}
