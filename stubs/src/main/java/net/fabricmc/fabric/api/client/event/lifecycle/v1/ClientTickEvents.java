// Stand-in for the Fabric API (1.21.1): only the members this mod calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK =
            new Event<>(listeners -> client -> listeners.forEach(l -> l.onEndTick(client)));

    public interface EndTick { void onEndTick(Minecraft client); }

    private ClientTickEvents() {}
}
