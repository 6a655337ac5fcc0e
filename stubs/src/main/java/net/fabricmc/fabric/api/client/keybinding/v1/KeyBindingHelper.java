// Stand-in for the Fabric API (1.21.1): only the members this mod calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/**
 * Keeps registrations in a static list; registering the same mapping twice throws.
 */
public final class KeyBindingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public static KeyMapping registerKeyBinding(KeyMapping mapping) {
        if (REGISTERED.contains(mapping)) throw new IllegalArgumentException("Already registered: " + mapping);
        REGISTERED.add(mapping);
        return mapping;
    }

    private KeyBindingHelper() {}
}
