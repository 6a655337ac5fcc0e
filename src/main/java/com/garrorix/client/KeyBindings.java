package com.garrorix.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * Hold V to talk, hold mouse side button 4 to teach the held item's name, K for the settings.
 */
public final class KeyBindings {

    private static final String CATEGORY = "key.categories.garrorix";

    public static KeyMapping TALK;
    public static KeyMapping LEARN;
    public static KeyMapping CONFIG;

    private KeyBindings() {}

    public static void register() {
        TALK = KeyBindingHelper.registerKeyBinding(
                new KeyMapping("key.garrorix.talk", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY));
        LEARN = KeyBindingHelper.registerKeyBinding(
                new KeyMapping("key.garrorix.learn", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_4, CATEGORY));
        CONFIG = KeyBindingHelper.registerKeyBinding(
                new KeyMapping("key.garrorix.config", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY));
    }
}
