// Stand-in for the Fabric API (1.21.1): only the members this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT =
            new Event<>(listeners -> (graphics, tick) -> listeners.forEach(l -> l.onHudRender(graphics, tick)));

    void onHudRender(GuiGraphics drawContext, DeltaTracker tickCounter);
}
