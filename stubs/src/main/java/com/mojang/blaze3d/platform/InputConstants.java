// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    private InputConstants() {}
}
