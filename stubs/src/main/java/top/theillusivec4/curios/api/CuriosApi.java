// Stand-in for the Curios API: only what this mod reaches by reflection.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.github.fabricators_of_create.porting_lib.transfer.item.ItemStackHandler;
import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Every living entity has curio slots, kept by its UUID. */
public final class CuriosApi {
    public static final int SLOTS = 8;
    private static final Map<UUID, Inventory> INVENTORIES = new ConcurrentHashMap<>();

    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity == null ? Optional.empty()
                : Optional.of(INVENTORIES.computeIfAbsent(entity.getUUID(), id -> new Inventory()));
    }

    public static final class Inventory implements ICuriosItemHandler {
        private final ItemStackHandler equipped = new ItemStackHandler(SLOTS);
        @Override public ItemStackHandler getEquippedCurios() { return equipped; }
    }
}
