/*
 * Looks for likely duplicate pairs among the BlockData singleton's block entries and records them
 * as ConflictGroup objects, which writeReport can then write out as a Markdown report. scan makes
 * three passes in order: literal name/alias collisions, pinyin equality or high similarity of
 * names, and entries whose ids resolve to the same registry Item. The passes share one set of
 * sorted id-pair keys, so each id pair appears at most once in the result, which is then sorted by
 * type rank and score. writeReport groups scan's list by type and writes one table per type
 * through writeSection and esc.
 */
package com.garrorix.match;

import com.garrorix.GarroRixMod;
import com.garrorix.util.RegistryAccess;
import com.garrorix.util.ResourceLocations;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 方块数据表去重扫描器。
 * 3 层检测：
 * 1. name/alias 字面完全相同（必须检查）
 * 2. 同一 Item id（通过 RegistryAccess 反查）
 * 3. 拼音完全一致 + 高相似度（≥ 0.85）
 */
public class DedupScanner {

    /**
     * The bound is inclusive because it is compared with >=: a similarity of 0.85 is reported and
     * 0.84 is not. The value is also printed in the report's section-4 heading.
     */
    private static final float HIGH_SIM_THRESHOLD = 0.85f;

    /**
     * score is 1.0 for every type except high_similarity, where it holds the computed similarity.
     * a and b keep the order in which they were found: list order in the name and item passes, and
     * entries order in the pinyin pass.
     */
    public static class ConflictGroup {
        public final String type;          // name_collision / same_item / same_pinyin / high_similarity
        public final BlockData.BlockEntry a;
        public final BlockData.BlockEntry b;
        public final float score;          // 相似度分数（0~1）
        public final String detail;

        public ConflictGroup(String type, BlockData.BlockEntry a, BlockData.BlockEntry b, float score, String detail) {
            this.type = type;
            this.a = a;
            this.b = b;
            this.score = score;
            this.detail = detail;
        }
    }

    /**
     * 扫描所有冲突。返回分类好的冲突组列表（不修改 JSON）。
     */
    public static List<ConflictGroup> scan() {
        List<ConflictGroup> conflicts = new ArrayList<>();
        List<BlockData.BlockEntry> entries = BlockData.getInstance().getEntries();
        // One set is shared by all layers, so each pair is reported once, under the first layer
        // that finds it. A pair that the pinyin layer found and that is also same-item moves to
        // same_item, which sorts higher.
        Set<String> reported = new HashSet<>(); // "id1|id2" 已报告的配对

        // === 层 1: name/alias 字面完全相同 ===
        Map<String, List<BlockData.BlockEntry>> byName = new HashMap<>();
        for (BlockData.BlockEntry e : entries) {
            // Names and aliases go into one lowercased map, so "Stone" as the name of one entry
            // collides with "stone" as an alias of another.
            if (e.name() != null) byName.computeIfAbsent(e.name().toLowerCase(), k -> new ArrayList<>()).add(e);
            for (String alias : e.aliases()) {
                if (alias != null && !alias.isBlank()) {
                    byName.computeIfAbsent(alias.toLowerCase(), k -> new ArrayList<>()).add(e);
                }
            }
        }
        for (var e : byName.entrySet()) {
            // Keys held by only one entry cannot form a pair.
            if (e.getValue().size() <= 1) continue;
            List<BlockData.BlockEntry> list = e.getValue();
            for (int i = 0; i < list.size(); i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    // 同一条目的 name 与 alias 相同时不算撞名
                    if (list.get(i) == list.get(j)) continue;
                    // Example: entry A with name "x" and alias "x", plus entry B named "x", gives
                    // the list [A, A, B]; A–A is skipped by the identity check, and the second A–B
                    // is dropped because its key is already in reported.
                    String key = pairKey(list.get(i), list.get(j));
                    if (reported.add(key)) {
                        conflicts.add(new ConflictGroup("name_collision", list.get(i), list.get(j), 1.0f,
                                "撞名: " + e.getKey()));
                    }
                }
            }
        }

        // === 层 2: 拼音完全一致 / 高相似度 ===
        int n = entries.size();
        for (int i = 0; i < n; i++) {
            BlockData.BlockEntry a = entries.get(i);
            // Only names are compared here, not aliases; an entry whose name is null or has empty
            // pinyin is skipped as either side of a pair.
            String aPinyin = a.name() == null ? "" : PinyinUtil.toPinyin(a.name());
            if (aPinyin.isEmpty()) continue;
            for (int j = i + 1; j < n; j++) {
                BlockData.BlockEntry b = entries.get(j);
                // The pinyin of b is recomputed for every outer index i, not cached.
                String bPinyin = b.name() == null ? "" : PinyinUtil.toPinyin(b.name());
                if (bPinyin.isEmpty()) continue;

                // Identical pinyin is recorded with score 1.0 and never reaches the similarity
                // check.
                if (aPinyin.equals(bPinyin)) {
                    String key = pairKey(a, b);
                    if (reported.add(key)) {
                        conflicts.add(new ConflictGroup("same_pinyin", a, b, 1.0f,
                                "同音: " + aPinyin));
                    }
                } else {
                    float sim = PinyinUtil.similarity(aPinyin, bPinyin);
                    if (sim >= HIGH_SIM_THRESHOLD) {
                        String key = pairKey(a, b);
                        if (reported.add(key)) {
                            conflicts.add(new ConflictGroup("high_similarity", a, b, sim,
                                    String.format("相似度 %.2f", sim)));
                        }
                    }
                }
            }
        }

        // === 层 3: 同一 Item（通过 getItem 反查）===
        Map<net.minecraft.world.item.Item, List<BlockData.BlockEntry>> byItem = new HashMap<>();
        for (BlockData.BlockEntry e : entries) {
            // Entries whose id does not parse, does not resolve to an item, or throws during
            // lookup are left out of this pass without any message.
            var rl = ResourceLocations.tryParse(e.id());
            if (rl == null) continue;
            try {
                var item = RegistryAccess.getItem(rl);
                if (item == null) continue;
                byItem.computeIfAbsent(item, k -> new ArrayList<>()).add(e);
            } catch (Exception ignore) {}
        }
        for (var e : byItem.entrySet()) {
            List<BlockData.BlockEntry> list = e.getValue();
            if (list.size() <= 1) continue;
            for (int i = 0; i < list.size(); i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    String key = pairKey(list.get(i), list.get(j));
                    // If the key is new, add returns true and removeIf is skipped. If the pair was
                    // already found by the pinyin pass, removeIf deletes that record and returns
                    // true, so the pair is re-added as same_item. A pair already reported as
                    // name_collision is never removed, so removeIf returns false and nothing is
                    // added.
                    if (reported.add(key) || conflicts.removeIf(c -> !c.type.equals("name_collision") && pairKey(c.a, c.b).equals(key))) {
                        conflicts.add(new ConflictGroup("same_item", list.get(i), list.get(j), 1.0f,
                                "同一物品"));
                    }
                }
            }
        }

        // 按类型排序：name_collision > same_item > same_pinyin > high_similarity
        conflicts.sort((x, y) -> {
            // Lower typeOrder comes first, and ties are broken by descending score; List.sort is
            // stable, so entries with equal scores keep the order in which they were found.
            int t = typeOrder(x.type) - typeOrder(y.type);
            if (t != 0) return t;
            return Float.compare(y.score, x.score);
        });
        return conflicts;
    }

    private static int typeOrder(String type) {
        return switch (type) {
            case "name_collision" -> 0;
            case "same_item" -> 1;
            case "same_pinyin" -> 2;
            case "high_similarity" -> 3;
            // Any type outside the four known types sorts last.
            default -> 4;
        };
    }

    private static String pairKey(BlockData.BlockEntry a, BlockData.BlockEntry b) {
        // The key puts the smaller id first, so both (b, a) and (a, b) give "a|b", and each pair
        // has a single key whatever its order.
        return a.id().compareTo(b.id()) < 0 ? a.id() + "|" + b.id() : b.id() + "|" + a.id();
    }

    /**
     * 写冲突报告到 config/garrorix/duplicates_report.md。
     */
    public static Path writeReport(List<ConflictGroup> conflicts) {
        Path file = Paths.get("config", "garrorix", "duplicates_report.md");
        try {
            Files.createDirectories(file.getParent());
            // newBufferedWriter with no options creates the file or truncates an existing one, so
            // each run replaces the previous report.
            try (BufferedWriter w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                w.write("# GarroRix 方块去重扫描报告\n\n");
                w.write("总冲突数: " + conflicts.size() + "\n\n");
                w.write("> 此报告由 /garrorix dedup 自动生成，仅报告不修改。请人工决定如何处理。\n\n");

                // 分类小节
                Map<String, List<ConflictGroup>> byType = new LinkedHashMap<>();
                // Seeding all four lists in a LinkedHashMap fixes the section order and makes
                // every heading appear even when its list is empty.
                byType.put("name_collision", new ArrayList<>());
                byType.put("same_item", new ArrayList<>());
                byType.put("same_pinyin", new ArrayList<>());
                byType.put("high_similarity", new ArrayList<>());
                // A type outside the four seeded keys makes get return null and throw here; the
                // exception is caught below and the method returns null.
                for (ConflictGroup c : conflicts) byType.get(c.type).add(c);

                writeSection(w, "## 1. name/alias 完全撞名（必查）", byType.get("name_collision"));
                writeSection(w, "## 2. 同一 Item（id 反查命中）", byType.get("same_item"));
                writeSection(w, "## 3. 拼音完全一致（同音字）", byType.get("same_pinyin"));
                writeSection(w, "## 4. 拼音高相似（≥ " + HIGH_SIM_THRESHOLD + "）", byType.get("high_similarity"));
            }
            return file;
        } catch (Exception e) {
            // Any failure is logged and reported as a null return, so callers must check the
            // result before using the path.
            GarroRixMod.LOGGER.error("Failed to write dedup report", e);
            return null;
        }
    }

    private static void writeSection(BufferedWriter w, String title, List<ConflictGroup> list) throws IOException {
        w.write(title + "\n\n");
        // An empty section gets a placeholder line instead of a table header.
        if (list.isEmpty()) {
            w.write("（无）\n\n");
            return;
        }
        w.write("| name A | name B | 物品A | 物品B | 详情 |\n");
        w.write("|--------|--------|------|------|------|\n");
        for (ConflictGroup c : list) {
            w.write("| " + esc(c.a.name()) + " | " + esc(c.b.name()) +
                    " | " + esc(c.a.id()) + " | " + esc(c.b.id()) +
                    " | " + esc(c.detail) + " |\n");
        }
        w.write("\n");
    }

    private static String esc(String s) {
        if (s == null) return "";
        // Escaping "|" keeps a value from splitting a table cell, and replacing newlines keeps
        // each row on one line; a null value becomes an empty cell.
        return s.replace("|", "\\|").replace("\n", " ");
    }
}
