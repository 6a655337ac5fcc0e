/*
 * Drives the item-request path end to end: each test stocks one place for the shared Game player
 * (hand, backpack, curio slot, ender chest, shulker box, AE2 grid, Tom's storage, nearby chest),
 * sends the request as the client does, advances one tick and checks where the diamonds went and
 * which action-bar lines appeared. The later tests check SourceManager's rules: priority order,
 * disabled sources, how failures and thrown exceptions affect the search, what happens to items
 * that do not fit, and the configured radius. cleanWorld undoes what tests put into the shared
 * level, the AE2 link and the curio slots, so one test's blocks are not found by the next.
 */
package com.garrorix.source;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrorix.GameTest;
import com.garrorix.net.VoiceClientNetwork;

import appeng.api.AEApi;
import appeng.api.storage.AEItemKey;
import appeng.api.storage.Actionable;
import appeng.helpers.PlayerAction;
import com.tom.storagemod.Content;
import com.tom.storagemod.block.entity.InventoryConnectorBlockEntity;
import com.tom.storagemod.block.entity.StorageTerminalBlockEntity;
import com.tom.storagemod.components.WorldPos;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import top.theillusivec4.curios.api.CuriosApi;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.host.Game;

/** Taking an item from each source through the started game, then the search rules. */
class SourcesTest extends GameTest {

    /**
     * Used both as the id sent in requests and as the id of the stacks the tests place.
     */
    private static final String DIAMOND = "minecraft:diamond";
    /**
     * Every block entity set through place(), so cleanWorld can take it out of the shared level
     * again.
     */
    private final List<BlockPos> placed = new ArrayList<>();

    @AfterEach
    void cleanWorld() {
        // Without this, chests from one test would stay within reach of the nearby-chest and Tom's
        // sources in later tests.
        placed.forEach(level()::removeBlockEntity);
        // Unlinks any grid connected by grid(), so a later test with a wireless terminal finds no
        // network.
        AEApi.instance().registries().players().disconnect(Game.player());
        // Clears every equipped curio slot, since backpackInACuriosSlot leaves a backpack in slot
        // 0.
        var curios = CuriosApi.getCuriosInventory(Game.player()).get().getEquippedCurios();
        for (int i = 0; i < curios.getSlots(); i++) curios.setStackInSlot(i, ItemStack.EMPTY);
    }

    /**
     * Shorthands for the one player's level, inventory and ender chest.
     */
    private static ServerLevel level() { return Game.player().serverLevel(); }
    private static Inventory inv() { return Game.player().getInventory(); }
    private static Container ender() { return Game.player().getEnderChestInventory(); }

    /**
     * Adds the block entity to the level and records its position for cleanup. It returns the same
     * object so callers can keep configuring it.
     */
    private <T extends BlockEntity> T place(T be) {
        level().setBlockEntity(be);
        placed.add(be.getBlockPos());
        return be;
    }

    /**
     * A chest at the given position holding the diamonds in slot 0 only; for example, chest(3, 64,
     * 0, 40) puts one stack of 40 there.
     */
    private ChestBlockEntity chest(int x, int y, int z, int diamonds) {
        ChestBlockEntity chest = place(new ChestBlockEntity(new BlockPos(x, y, z)));
        chest.setItem(0, stack(DIAMOND, diamonds));
        return chest;
    }

    /** Sends the request as the client does and returns what the player saw on the next tick. */
    private static List<String> request(String id, int amount) {
        // The request is only handled on the server tick, so the returned lines are those produced
        // by the tick that follows the send.
        VoiceClientNetwork.send(id, amount);
        return Game.tick();
    }

    private static int held(Container c) {
        int n = 0;
        // Sums diamonds of any components across all slots and ignores other items; for example,
        // ender slots holding 64 and 50 give 114.
        for (int i = 0; i < c.getContainerSize(); i++) if (c.getItem(i).is(item(DIAMOND))) n += c.getItem(i).getCount();
        return n;
    }

    private static void assertLine(String line, List<String> seen) {
        // Lines arrive prefixed with "action bar: " and are matched whole, so the expected text
        // must be the complete message.
        assertTrue(seen.contains("action bar: " + line), () -> "expected \"" + line + "\" in " + seen);
    }

    // ---------- each source ----------

    @Test
    void inventoryInCreativePutsOneIntoTheHand() {
        // In creative mode the request yields a single item even though 64 were asked, and the
        // line reports x1.
        Game.player().setGameMode(GameType.CREATIVE);
        List<String> seen = request(DIAMOND, 64);
        assertEquals(1, inv().getSelected().getCount());
        assertTrue(inv().getSelected().is(item(DIAMOND)));
        assertLine("已获取: 钻石 x1", seen);
    }

    @Test
    void inventoryInSurvivalSwapsTheStackIntoTheHand() {
        // The cobblestone goes in slot 0 and, as the asserts show, is the held slot. It must end
        // up in slot 7 after the swap.
        inv().setItem(0, stack("minecraft:cobblestone", 5));
        inv().setItem(7, stack(DIAMOND, 20));
        List<String> seen = request(DIAMOND, 64);
        // The whole stack of 20 is moved into the hand, not a count topped up to the 64 asked.
        assertEquals(20, inv().getSelected().getCount());
        assertTrue(inv().getSelected().is(item(DIAMOND)));
        assertTrue(inv().getItem(7).is(item("minecraft:cobblestone")));
        assertLine("已获取: 钻石 x64", seen);   // the swap reports one default stack
    }

    /**
     * The 40 diamonds are written through BackpackWrapper into slot 3 of the backpack's own
     * handler, so the stack itself carries them.
     */
    private static ItemStack backpackWith40Diamonds() {
        ItemStack bp = stack("sophisticatedbackpacks:backpack", 1);
        BackpackWrapper.fromStack(bp).getInventoryHandler().setStackInSlot(3, stack(DIAMOND, 40));
        return bp;
    }

    @Test
    void backpackInTheInventory() {
        ItemStack bp = backpackWith40Diamonds();
        inv().setItem(4, bp);
        List<String> seen = request(DIAMOND, 64);
        // Finding 40 when 64 were asked still succeeds and reports what was found.
        assertEquals(40, count(DIAMOND));
        // Re-reads the same stack object, so the source must have emptied the backpack in place.
        assertTrue(BackpackWrapper.fromStack(bp).getInventoryHandler().getStackInSlot(3).isEmpty());
        assertLine("已获取: 钻石 x40", seen);
    }

    @Test
    void backpackInACuriosSlot() {
        ItemStack bp = backpackWith40Diamonds();
        // The same backpack, reachable only through curio slot 0 this time.
        CuriosApi.getCuriosInventory(Game.player()).get().getEquippedCurios().setStackInSlot(0, bp);
        List<String> seen = request(DIAMOND, 64);
        assertEquals(40, count(DIAMOND));
        assertTrue(BackpackWrapper.fromStack(bp).getInventoryHandler().getStackInSlot(3).isEmpty());
        assertLine("已获取: 钻石 x40", seen);
    }

    @Test
    void enderChest() {
        ender().setItem(5, stack(DIAMOND, 40));
        List<String> seen = request(DIAMOND, 64);
        assertEquals(40, count(DIAMOND));
        assertEquals(0, held(ender()));
        assertLine("已获取: 钻石 x40", seen);
    }

    @Test
    void shulkerBoxCarried() {
        ItemStack box = stack("minecraft:shulker_box", 1);
        // Stone comes first so the diamonds are not at index 0, and the check below proves that
        // non-matching entries survive the take.
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(
                Stream.of(stack("minecraft:stone", 3), stack(DIAMOND, 40))));
        inv().setItem(2, box);
        List<String> seen = request(DIAMOND, 64);
        assertEquals(40, count(DIAMOND));
        List<ItemStack> left = inv().getItem(2).get(DataComponents.CONTAINER).stream().toList();
        assertTrue(left.stream().noneMatch(s -> s.is(item(DIAMOND))), left::toString);
        assertTrue(left.stream().anyMatch(s -> s.is(item("minecraft:stone")) && s.getCount() == 3), left::toString);
        assertLine("已获取: 钻石 x40", seen);
    }

    @Test
    void shulkerBoxKeepsComponentsApartAndPutsBackFullStacksAtMost() {
        // A String-valued custom-name component, so the named stack differs in components from
        // plain diamonds.
        DataComponentType<String> name = new DataComponentType<>("minecraft:custom_name");
        ItemStack named = stack(DIAMOND, 10);
        named.set(name, "gift");
        ItemStack box = stack("minecraft:shulker_box", 1);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(Stream.of(named, stack(DIAMOND, 20))));
        inv().setItem(2, box);
        // Only the named 10 are moved. The plain 20 have different components, so they stay in the
        // box, and the count is 10 rather than 30.
        request(DIAMOND, 64);
        assertEquals(10, count(DIAMOND));
        assertTrue(inv().items.stream().anyMatch(s -> s.is(item(DIAMOND)) && "gift".equals(s.get(name))));
        assertEquals(20, box.get(DataComponents.CONTAINER).stream().mapToInt(ItemStack::getCount).sum());

        // Three stacks taken, room for one: the other two go back as two stacks.
        for (int i = 0; i < 35; i++) if (i != 2) inv().setItem(i, stack("minecraft:cobblestone", 64));
        // Slot 35 is the only empty inventory slot, so exactly one stack of 64 can land.
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(Stream.of(stack(DIAMOND, 64), stack(DIAMOND, 64), stack(DIAMOND, 64))));
        request(DIAMOND, 192);
        assertEquals(64, count(DIAMOND));
        List<ItemStack> left = box.get(DataComponents.CONTAINER).stream().filter(s -> !s.isEmpty()).toList();
        // The 128 that do not fit return as 64 + 64, never merged past the stack limit.
        assertEquals(List.of(64, 64), left.stream().map(ItemStack::getCount).toList(), left::toString);
    }

    /**
     * Links a new grid to the player and stores the diamonds with MODULATE; a SIMULATE insert
     * would store nothing.
     */
    private static AEApi.Grid grid(int diamonds) {
        AEApi.Grid grid = new AEApi.Grid();
        AEApi.instance().registries().players().connect(Game.player(), grid);
        grid.getInventory().insert(AEItemKey.of(item(DIAMOND)), diamonds, PlayerAction.source(Game.player()), Actionable.MODULATE);
        return grid;
    }

    @Test
    void ae2WithAWirelessTerminal() {
        AEApi.Grid grid = grid(100);
        // The AE2 source also needs a wireless terminal in the inventory, in addition to the grid
        // link.
        inv().setItem(8, stack("ae2:wireless_terminal", 1));
        List<String> seen = request(DIAMOND, 64);
        assertEquals(64, count(DIAMOND));
        // Only the amount asked is extracted: 100 - 64 = 36 stay in the network.
        assertEquals(36, grid.getInventory().getAmount(AEItemKey.of(item(DIAMOND))));
        assertLine("已获取: 钻石 x64", seen);
    }

    @Test
    void tomsStorageBlockNearby() {
        ChestBlockEntity chest = chest(3, 64, 0, 40);
        // The connector is one block east of the chest, so the chest is its (-1, 0, 0) neighbour
        // and is joined into its merged inventory.
        place(new InventoryConnectorBlockEntity(new BlockPos(4, 64, 0)));
        SourceManager.getInstance().configs().setEnabled("nearbychest", false);   // only Tom's can reach the chest now
        List<String> seen = request(DIAMOND, 64);
        assertEquals(40, count(DIAMOND));
        assertEquals(0, held(chest));
        assertLine("已获取: 钻石 x40", seen);
    }

    @Test
    void tomsStorageKeepsComponentsApartAndPutsBackFullStacksAtMost() {
        DataComponentType<String> name = new DataComponentType<>("minecraft:custom_name");
        // Slot 0 holds 20 named diamonds and slot 1 holds 10 plain ones; the name is set on the
        // stack already in slot 0.
        ChestBlockEntity chest = chest(3, 64, 0, 20);
        chest.setItem(1, stack(DIAMOND, 10));
        chest.getItem(0).set(name, "gift");
        place(new InventoryConnectorBlockEntity(new BlockPos(4, 64, 0)));
        SourceManager.getInstance().configs().setEnabled("nearbychest", false);
        request(DIAMOND, 64);
        assertEquals(20, count(DIAMOND));
        // Only the named variant of the first match is pulled, so slot 0 empties and slot 1 keeps
        // its 10.
        assertEquals(List.of(0, 10), List.of(chest.getItem(0).getCount(), chest.getItem(1).getCount()));

        // Fills slots 0 to 34 and leaves slot 35 as the single free slot.
        for (int i = 0; i < 35; i++) inv().setItem(i, stack("minecraft:cobblestone", 64));
        for (int i = 0; i < 3; i++) chest.setItem(i, stack(DIAMOND, 64));
        request(DIAMOND, 192);
        assertEquals(64, count(DIAMOND));
        // All 192 are pulled and 64 fit. The other 128 are pushed back into empty chest slots in
        // order, filling slots 0 and 1 with 64 each and leaving slot 2 empty.
        assertEquals(List.of(64, 64, 0), List.of(chest.getItem(0).getCount(), chest.getItem(1).getCount(), chest.getItem(2).getCount()));
    }

    @Test
    void tomsStorageBoundWirelessTerminalFarAway() {
        // Placed far from the other tests' blocks. The chest is the terminal's (+1, 0, 0)
        // neighbour and is reached through the terminal bound on the stack.
        BlockPos terminal = new BlockPos(100, 64, 0);
        place(new StorageTerminalBlockEntity(terminal));
        ChestBlockEntity chest = chest(101, 64, 0, 40);
        ItemStack wt = stack("toms_storage:wireless_terminal", 1);
        // The binding is the level's dimension plus the terminal's position, stored under the
        // component that Content exposes.
        wt.set(Content.boundPosComponent.get(), new WorldPos(level().dimension(), terminal));
        inv().setItem(8, wt);
        List<String> seen = request(DIAMOND, 64);
        assertEquals(40, count(DIAMOND));
        assertEquals(0, held(chest));
        assertLine("已获取: 钻石 x40", seen);
    }

    @Test
    void chestNearby() {
        // With the default configs, a chest at this offset is within reach.
        ChestBlockEntity chest = chest(5, 63, -5, 40);
        List<String> seen = request(DIAMOND, 64);
        assertEquals(40, count(DIAMOND));
        assertEquals(0, held(chest));
        assertLine("已获取: 钻石 x40", seen);
    }

    // ---------- the rules ----------

    @Test
    void priorityOrderDecidesAndDisabledSourcesAreSkipped() {
        SourceConfigs configs = SourceManager.getInstance().configs();
        ChestBlockEntity chest = chest(2, 64, 0, 10);
        ender().setItem(0, stack(DIAMOND, 10));

        request(DIAMOND, 64);                           // enderchest (3) before nearbychest (7)
        assertEquals(0, held(ender()));
        assertEquals(10, held(chest));

        ender().setItem(0, stack(DIAMOND, 10));
        // Clears slot 0, where the previous take put the diamonds, so each round starts from an
        // empty hand.
        inv().setItem(0, ItemStack.EMPTY);
        // Priority 0 puts nearbychest ahead of enderchest, which has priority 3, so the chest is
        // drained and the ender chest keeps its 10.
        configs.setPriority("nearbychest", 0);
        request(DIAMOND, 64);
        assertEquals(10, held(ender()));
        assertEquals(0, held(chest));

        chest.setItem(0, stack(DIAMOND, 10));
        inv().setItem(0, ItemStack.EMPTY);
        configs.setPriority("nearbychest", 7);
        // With the priority back at 7 but enderchest disabled, the chest answers even though the
        // ender chest still holds diamonds.
        configs.setEnabled("enderchest", false);
        List<String> seen = request(DIAMOND, 64);
        assertEquals(10, held(ender()));
        assertEquals(0, held(chest));
        assertLine("已获取: 钻石 x10", seen);
    }

    /** A source that records being asked and answers as told. */
    private record Fake(String name, boolean isAvailable, List<String> asked, Supplier<SourceResult> answer)
            implements ItemSource {
        @Override public Component displayName() { return Component.literal(name); }
        @Override public SourceResult take(Player player, String itemId, int amount) {
            // The name is recorded before answering, so a source that throws still appears in
            // asked.
            asked.add(name);
            return answer.get();
        }
    }

    @Test
    void searchSkipsUnavailableThrowingAndNotHandledSourcesAndStopsAtAFailure() {
        List<String> asked = new ArrayList<>();
        // A fresh manager with default configs, separate from the singleton the game uses, so only
        // the five fakes are searched.
        SourceManager manager = new SourceManager();   // the default configs, these sources only
        manager.register(new Fake("inventory", false, asked, () -> SourceResult.ok(99)));
        manager.register(new Fake("curio", true, asked, () -> { throw new IllegalStateException("boom"); }));
        manager.register(new Fake("enderchest", true, asked, SourceResult::notHandled));
        manager.register(new Fake("shulkerbox", true, asked, () -> SourceResult.fail("stop")));
        manager.register(new Fake("ae2", true, asked, () -> SourceResult.ok(5)));

        // inventory is unavailable and never asked. curio throws and enderchest is not handled, so
        // the search goes on; shulkerbox fails, so the search stops there and ae2 is never
        // reached.
        assertEquals(SourceResult.fail("stop"), manager.takeAny(Game.player(), DIAMOND, 64));
        assertEquals(List.of("curio", "enderchest", "shulkerbox"), asked);

        asked.clear();
        manager.configs().setEnabled("shulkerbox", false);
        // With shulkerbox disabled, the search reaches ae2 and its ok(5) is returned as is.
        assertEquals(SourceResult.ok(5), manager.takeAny(Game.player(), DIAMOND, 64));
        assertEquals(List.of("curio", "enderchest", "ae2"), asked);

        manager.configs().setEnabled("ae2", false);
        // When no source handles the request, the reason lists the sources asked in order, marking
        // curio's exception with "(err)"; unavailable and disabled sources are left out.
        assertEquals("未找到该物品（已尝试: curio(err),enderchest）",
                manager.takeAny(Game.player(), DIAMOND, 64).reason());
    }

    @Test
    void fullInventoryPutsTheRestBackAndFails() {
        for (int i = 0; i < 35; i++) inv().setItem(i, stack("minecraft:cobblestone", 64));
        ender().setItem(0, stack(DIAMOND, 64));
        ender().setItem(1, stack(DIAMOND, 50));
        ChestBlockEntity chest = chest(2, 64, 0, 5);
        // Ender slots 0 and 1 give 64 + 36 = 100 taken.
        List<String> seen = request(DIAMOND, 100);      // room for one stack only
        // Those 64 are what fills slot 35, the only empty slot.
        assertEquals(64, count(DIAMOND));
        assertEquals(50, held(ender()));   // 36 of slot 1 taken, none fitted, all back
        assertEquals(5, held(chest));                   // the failure ended the search
        // The full-inventory failure names the item by its display name.
        assertLine("身上已满: 钻石", seen);

        // AE2: what was extracted but does not fit goes back into the network.
        inv().setItem(35, stack("minecraft:cobblestone", 64));
        inv().setItem(0, stack("ae2:wireless_terminal", 1));
        // Empties the ender chest and the chest so that only the AE2 grid can answer.
        for (int i = 0; i < ender().getContainerSize(); i++) ender().setItem(i, ItemStack.EMPTY);
        chest.setItem(0, ItemStack.EMPTY);
        AEApi.Grid grid = grid(100);
        seen = request(DIAMOND, 64);
        assertEquals(0, count(DIAMOND));
        // All 64 extracted go back, so the grid still holds the full 100.
        assertEquals(100, grid.getInventory().getAmount(AEItemKey.of(item(DIAMOND))));
        assertLine("身上已满（剩余 64 已留在 AE2）: 钻石", seen);
    }

    @Test
    void unknownIdOrAnItemHeldNowhereFails() {
        // An id with no item gets its own failure line naming the id.
        assertLine("未找到物品: minecraft:nope: minecraft:nope", request("minecraft:nope", 64));
        // With diamonds nowhere, every registered source is tried, and the line lists them under
        // their own names, in the order asked.
        assertLine("未找到该物品（已尝试: inventory,curio,enderchest,shulkerBox,ae2,tomsstorage,nearbyChest）: 钻石",
                request(DIAMOND, 64));
        assertEquals(0, count(DIAMOND));
    }

    @Test
    void nearbyChestRadiusIsReadFromTheConfig() {
        // Ten blocks along z: the chest is out of reach at radius 5 and within reach at 16.
        ChestBlockEntity chest = chest(0, 64, 10, 40);
        SourceManager.getInstance().configs().setRadius("nearbychest", 5);
        request(DIAMOND, 64);
        assertEquals(0, count(DIAMOND));
        assertEquals(40, held(chest));

        // The new radius applies on the next request without any restart.
        SourceManager.getInstance().configs().setRadius("nearbychest", 16);
        assertLine("已获取: 钻石 x40", request(DIAMOND, 64));
        assertEquals(0, held(chest));
    }
}
