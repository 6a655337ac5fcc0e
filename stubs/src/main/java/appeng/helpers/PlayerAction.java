// Stand-in for Applied Energistics 2's API: only what this mod reaches by reflection.
package appeng.helpers;

import appeng.api.networking.security.IActionSource;
import net.minecraft.world.entity.player.Player;

/** A player acting on the network. */
public record PlayerAction(Player player) implements IActionSource {
    public static IActionSource source(Player player) { return new PlayerAction(player); }
}
