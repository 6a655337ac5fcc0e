// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** The game's language (zh_cn), filled by the host's bootstrap; an unknown key shows as itself. */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new HashMap<>();

    public static Language getInstance() { return INSTANCE; }
    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
    public void put(String key, String text) { table.put(key, text); }
}
