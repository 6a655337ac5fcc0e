/*
 * Exposes an item's default maximum stack size through one static helper.
 */
package com.garrorix.util;

import net.minecraft.world.item.Item;

public final class InventoryUtil {

    private InventoryUtil() {}

    public static int getDefaultMaxStackSize(Item item) {
        return item.getDefaultMaxStackSize();
    }
}
