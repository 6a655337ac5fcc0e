// Stand-in for Sophisticated Backpacks (Fabric): only what this mod reaches by reflection.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.ArrayList;
import java.util.List;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Opens a backpack stack. Its slots live in the stack's CONTENTS component, so they travel with it. */
public class BackpackWrapper {
    public static final DataComponentType<ItemContainerContents> CONTENTS =
            new DataComponentType<>("sophisticatedbackpacks:backpack_contents");
    public static final int SLOTS = 27;

    private final ItemStack backpack;

    public BackpackWrapper(ItemStack backpack) { this.backpack = backpack; }

    public static BackpackWrapper fromStack(ItemStack backpack) { return new BackpackWrapper(backpack); }

    public ItemStackHandler getInventoryHandler() { return new Inventory(); }

    /** Reads and writes the component on every call; stacks go in and out as copies. */
    public final class Inventory extends ItemStackHandler {
        Inventory() { super(0); }

        private List<ItemStack> read() {
            List<ItemStack> l = new ArrayList<>(backpack.getOrDefault(CONTENTS, ItemContainerContents.EMPTY).stream().toList());
            while (l.size() < SLOTS) l.add(ItemStack.EMPTY);
            return l;
        }

        @Override public int getSlots() { return SLOTS; }
        @Override public ItemStack getStackInSlot(int slot) { return read().get(slot); }

        @Override public void setStackInSlot(int slot, ItemStack stack) {
            List<ItemStack> l = read();
            l.set(slot, stack == null ? ItemStack.EMPTY : stack);
            backpack.set(CONTENTS, ItemContainerContents.fromItems(l.stream()));
        }
    }
}
