// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    /** The mapping with that name, or null: the host presses keys by name. */
    public static KeyMapping byName(String name) { return ALL.get(name); }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public boolean isDown() { return down; }

    /**
     * Each change from up to down also counts a click here, while the game's setDown only sets the
     * state and clicks come from the static click(key).
     */
    public void setDown(boolean value) {
        if (value && !down) clickCount++;
        down = value;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override public String toString() { return name + " (" + type + " " + keyCode + ")"; }
}
