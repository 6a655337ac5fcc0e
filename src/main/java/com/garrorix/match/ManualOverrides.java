package com.garrorix.match;

import com.garrorix.GarroRixMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * User bindings from a spoken pinyin to an item id, kept in config/garrorix/manual_overrides.json
 * (relative to the game folder) and saved on every change.
 */
public final class ManualOverrides {

    private static final Path FILE = Paths.get("config", "garrorix", "manual_overrides.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public record Rule(String triggerPinyin, String targetId, String note) {
    }

    /** Loaded on the first getInstance. */
    private static final class Holder {
        static final ManualOverrides INSTANCE = new ManualOverrides();
    }

    private final List<Rule> rules = new ArrayList<>();

    private ManualOverrides() {
        reload();
    }

    public static ManualOverrides getInstance() {
        return Holder.INSTANCE;
    }

    /** A snapshot, in file order. */
    public synchronized List<Rule> getRules() {
        return List.copyOf(rules);
    }

    /**
     * Binds the pinyin to the id and saves.
     * @return true if a rule was added, false if the rule with this pinyin was replaced (in place)
     */
    public synchronized boolean addOrUpdate(String pinyin, String targetId, String note) {
        Rule rule = new Rule(pinyin, targetId, note);
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).triggerPinyin().equals(pinyin)) {
                rules.set(i, rule);
                save();
                return false;
            }
        }
        rules.add(rule);
        save();
        return true;
    }

    /**
     * Removes the rule with exactly this pinyin and saves.
     * @return false if there was none
     */
    public synchronized boolean remove(String pinyin) {
        boolean removed = rules.removeIf(r -> r.triggerPinyin().equals(pinyin));
        if (removed) save();
        return removed;
    }

    /** Replaces the rules with the file's. A missing file gives no rules; so does an unreadable one, with a warning. */
    public synchronized void reload() {
        rules.clear();
        if (!Files.exists(FILE)) return;
        try (Reader r = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            Rule[] arr = GSON.fromJson(r, Rule[].class);
            // Rules without a trigger or target could never match and are dropped.
            if (arr != null) {
                for (Rule rule : arr) {
                    if (rule != null && rule.triggerPinyin() != null && rule.targetId() != null) rules.add(rule);
                }
            }
        } catch (Exception e) {
            rules.clear();
            GarroRixMod.LOGGER.warn("[GarroRix] Failed to read " + FILE + ", no manual overrides loaded", e);
        }
    }

    /** A failed write is logged; the change stays in memory. */
    private void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer w = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(rules, w);
            }
        } catch (Exception e) {
            GarroRixMod.LOGGER.error("[GarroRix] Failed to save " + FILE, e);
        }
    }
}
