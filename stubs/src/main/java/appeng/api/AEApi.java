// Stand-in for Applied Energistics 2's API: only what this mod reaches by reflection.
package appeng.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import appeng.api.storage.IStorageService;
import appeng.api.storage.MEStorage;
import net.minecraft.world.entity.player.Player;

/** The API root: instance().registries().players() says which grid, if any, a player is linked to. */
public final class AEApi {
    private static final AEApi INSTANCE = new AEApi();
    private final Registries registries = new Registries();

    private AEApi() {}

    public static AEApi instance() { return INSTANCE; }
    public Registries registries() { return registries; }

    public static final class Registries {
        private final Players players = new Players();
        public Players players() { return players; }
    }

    /** Links players (by UUID) to grids, as a wireless terminal's access point would. */
    public static final class Players {
        private final Map<UUID, Grid> links = new ConcurrentHashMap<>();

        public void connect(Player player, Grid grid) { links.put(player.getUUID(), grid); }
        public void disconnect(Player player) { links.remove(player.getUUID()); }

        public Optional<Registration> findNetworking(Player player) {
            Grid grid = player == null ? null : links.get(player.getUUID());
            return grid == null ? Optional.empty() : Optional.of(new Registration(grid));
        }
    }

    public record Registration(Grid getGrid) {}

    /** An ME network; its only service is its storage. */
    public static final class Grid implements IStorageService {
        private final MEStorage inventory = new MEStorage();

        public <T> T getService(Class<T> type) { return type.isInstance(this) ? type.cast(this) : null; }
        @Override public MEStorage getInventory() { return inventory; }
    }
}
