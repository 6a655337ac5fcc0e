// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

/** The immutable contents of a container item (a shulker box's slots); stacks go in and out as copies. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    public static ItemContainerContents fromItems(Stream<ItemStack> items) {
        return new ItemContainerContents(items.map(ItemStack::copy).toList());
    }

    public Stream<ItemStack> stream() { return items.stream().map(ItemStack::copy); }
}
