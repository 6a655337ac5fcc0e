package com.garrorix.source;

import com.garrorix.GarroRixMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sources' settings, kept in config/garrorix/sources.json. Names are kept in lower case and
 * matched case-insensitively.
 */
public final class SourceConfigs {

    private static final Path FILE = Paths.get("config", "garrorix", "sources.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final List<SourceConfig> configs;

    private SourceConfigs(List<SourceConfig> configs) {
        this.configs = configs;
    }

    /** Reads sources.json, or writes and uses the defaults when it is missing or unreadable. */
    public static SourceConfigs load() {
        if (Files.exists(FILE)) {
            try (Reader r = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                List<SourceConfig> read = GSON.fromJson(r, new TypeToken<List<SourceConfig>>() {}.getType());
                if (read != null) {
                    List<SourceConfig> list = new ArrayList<>();
                    for (SourceConfig c : read) {
                        if (c != null && c.name() != null) {
                            list.add(new SourceConfig(c.name().toLowerCase(Locale.ROOT), c.enabled(), c.priority(), c.radius()));
                        }
                    }
                    return new SourceConfigs(list);
                }
            } catch (Exception e) {
                GarroRixMod.LOGGER.warn("[GarroRix] sources.json unreadable, using defaults", e);
            }
        }
        SourceConfigs defaults = new SourceConfigs(new ArrayList<>(List.of(
                new SourceConfig("inventory", true, 1, null),
                new SourceConfig("curio", true, 2, null),
                new SourceConfig("enderchest", true, 3, null),
                new SourceConfig("shulkerbox", true, 4, null),
                new SourceConfig("ae2", true, 5, null),
                new SourceConfig("tomsstorage", true, 6, 8),
                new SourceConfig("nearbychest", true, 7, 16))));
        defaults.save();
        return defaults;
    }

    public synchronized List<SourceConfig> all() {
        return List.copyOf(configs);
    }

    /** The config with that name, or null when there is none. */
    public synchronized SourceConfig get(String name) {
        int i = indexOf(name);
        return i < 0 ? null : configs.get(i);
    }

    public boolean setEnabled(String name, boolean enabled) {
        return update(name, c -> new SourceConfig(c.name(), enabled, c.priority(), c.radius()));
    }

    public boolean setPriority(String name, int priority) {
        return update(name, c -> new SourceConfig(c.name(), c.enabled(), priority, c.radius()));
    }

    public boolean setRadius(String name, int radius) {
        return update(name, c -> new SourceConfig(c.name(), c.enabled(), c.priority(), radius));
    }

    /** False for an unknown name; otherwise changes the config, saves the file and returns true. */
    private synchronized boolean update(String name, java.util.function.UnaryOperator<SourceConfig> change) {
        int i = indexOf(name);
        if (i < 0) return false;
        configs.set(i, change.apply(configs.get(i)));
        save();
        return true;
    }

    private int indexOf(String name) {
        if (name == null) return -1;
        for (int i = 0; i < configs.size(); i++) {
            if (configs.get(i).name().equalsIgnoreCase(name)) return i;
        }
        return -1;
    }

    private synchronized void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer w = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(configs, w);
            }
        } catch (Exception e) {
            GarroRixMod.LOGGER.error("[GarroRix] failed to save sources.json", e);
        }
    }
}
