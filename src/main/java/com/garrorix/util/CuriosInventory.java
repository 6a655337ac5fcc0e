package com.garrorix.util;

import com.garrorix.source.SoftDependCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The stacks in an entity's Curios slots, read through Curios' API by reflection.
 */
public final class CuriosInventory {

    private static final String CURIOS_API = "top.theillusivec4.curios.api.CuriosApi";

    private CuriosInventory() {}

    /** The equipped curios, or an empty list when Curios is absent or anything fails. */
    public static List<ItemStack> getStacks(LivingEntity entity) {
        List<ItemStack> stacks = new ArrayList<>();
        Class<?> api = SoftDependCache.loadClass(CURIOS_API);
        if (api == null || entity == null) return stacks;
        try {
            Object opt = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, entity);
            if (!(opt instanceof Optional<?> inv) || inv.isEmpty()) return stacks;
            Object handler = inv.get().getClass().getMethod("getEquippedCurios").invoke(inv.get());
            int slots = (int) handler.getClass().getMethod("getSlots").invoke(handler);
            var getStack = handler.getClass().getMethod("getStackInSlot", int.class);
            for (int i = 0; i < slots; i++) {
                ItemStack s = (ItemStack) getStack.invoke(handler, i);
                if (s != null && !s.isEmpty()) stacks.add(s);
            }
        } catch (Throwable t) {
            return new ArrayList<>();
        }
        return stacks;
    }
}
