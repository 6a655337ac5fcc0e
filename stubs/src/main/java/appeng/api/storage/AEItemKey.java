// Stand-in for Applied Energistics 2's API: only what this mod reaches by reflection.
package appeng.api.storage;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Names an item in ME storage; equal when the item is the same. */
public record AEItemKey(Item item) {
    public static AEItemKey of(Item item) { return item == null || item == Items.AIR ? null : new AEItemKey(item); }
}
