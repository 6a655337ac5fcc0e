package com.garrorix.match;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps recognized text to an item id by pinyin.
 */
public final class ItemMatcher {

    /** Inclusive lower bound for a fuzzy match. */
    private static final float MIN_SIMILARITY = 0.8f;

    private ItemMatcher() {
    }

    /**
     * Tries each alternative in order, with white space removed: a manual rule with exactly its
     * pinyin wins, then a table entry whose name or alias has exactly that pinyin. When none
     * matches exactly, the table entry most similar to any alternative's pinyin (ties: the first
     * found), if at least 0.8.
     * @return the item id, or null
     */
    public static String match(List<String> alternatives) {
        if (alternatives == null || alternatives.isEmpty()) return null;
        List<ManualOverrides.Rule> rules = ManualOverrides.getInstance().getRules();
        // Each entry's pinyin keys (name first, then aliases), converted once per call.
        Map<String, List<String>> keys = new LinkedHashMap<>();
        for (BlockData.BlockEntry e : BlockData.getInstance().getEntries()) {
            List<String> k = keys.computeIfAbsent(e.id(), id -> new ArrayList<>());
            k.add(PinyinUtil.toPinyin(e.name()));
            for (String alias : e.aliases()) k.add(PinyinUtil.toPinyin(alias));
        }
        String bestId = null;
        float best = -1f;
        for (String alt : alternatives) {
            if (alt == null) continue;
            String pinyin = PinyinUtil.toPinyin(alt.replaceAll("\\s+", ""));
            // Text without Chinese characters gives no key.
            if (pinyin.isEmpty()) continue;
            for (ManualOverrides.Rule r : rules) {
                if (r.triggerPinyin().equals(pinyin)) return r.targetId();
            }
            for (Map.Entry<String, List<String>> e : keys.entrySet()) {
                if (e.getValue().contains(pinyin)) return e.getKey();
            }
            // Remembered for the fuzzy fallback, used only if no later alternative matches exactly.
            for (Map.Entry<String, List<String>> e : keys.entrySet()) {
                // A name without Chinese has empty pinyin and scores 0.
                float sim = 0f;
                for (String key : e.getValue()) sim = Math.max(sim, PinyinUtil.similarity(pinyin, key));
                if (sim > best) {
                    best = sim;
                    bestId = e.getKey();
                }
            }
        }
        return best >= MIN_SIMILARITY ? bestId : null;
    }
}
