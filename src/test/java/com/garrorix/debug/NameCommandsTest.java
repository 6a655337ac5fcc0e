/*
 * Types the /garrorix name commands in the started game and checks the chat replies, the rules
 * ManualOverrides holds and manual_overrides.json on disk. heard stores a recognition result
 * through DebugCommands.setLastResult, so bind and debug have candidates without a microphone.
 * OrderAnnotation runs the one ordered test before the unannotated ones, so only it sees the state
 * where nothing was heard; the others set their own result first.
 */
package com.garrorix.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrorix.GameTest;
import com.garrorix.match.ManualOverrides;
import com.garrorix.match.ManualOverrides.Rule;
import com.garrorix.voice.RecognitionResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.host.Game;

/** The /garrorix name commands typed in the started game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NameCommandsTest extends GameTest {

    /**
     * The rules file that bind and remove save to and that reload reads.
     */
    private static final Path RULES = Path.of("config", "garrorix", "manual_overrides.json");

    private static void assertSeen(List<String> seen, String line) {
        assertTrue(seen.contains(line), () -> "expected '" + line + "' in " + seen);
    }

    private static List<Rule> rules() {
        return ManualOverrides.getInstance().getRules();
    }

    /**
     * Replaces the last result; bind numbers candidates from 1 in this order.
     */
    private static void heard(String... alternatives) {
        DebugCommands.setLastResult(new RecognitionResult(List.of(alternatives)));
    }

    @Test
    @Order(1) // nothing has been heard yet in this JVM
    void debugShowsTheLastResultWithItsPinyin() {
        // Both debug and bind refuse while no result exists, and the refused bind adds no rule.
        assertEquals(List.of("chat: 没有可用的识别结果，请先按住触发键说一句话"), act("/garrorix debug"));
        assertSeen(act("/garrorix bind 1 minecraft:stone"), "chat: 没有可用的识别结果，请先按住触发键说一句话");
        heard("石 头", "TNT");
        List<String> seen = act("/garrorix debug");
        assertTrue(seen.get(0).startsWith("chat: === 最近一次识别（"), seen::toString);
        // Spaces drop out of the pinyin, and TNT, with no Chinese, gets an empty one.
        assertEquals(List.of("chat:   #1 石 头 (拼音: shitou)", "chat:   #2 TNT (拼音: )"), seen.subList(1, seen.size()));
        assertTrue(rules().isEmpty());
    }

    @Test
    void helpListsTheCommandsAndStaysOnTheClient() {
        List<String> seen = act("/garrorix");
        assertEquals("chat: === GarroRix 命令 ===", seen.get(0));
        assertSeen(seen, "chat: /garrorix bind <序号> [方块ID]   绑定候选到方块（不写 ID 用当前手持）");
        // No line carries the server's unknown-command reply, so help stays on the client.
        assertTrue(seen.stream().noneMatch(l -> l.contains("未知或不完整的命令")), seen::toString);
    }

    @Test
    void bindNamesACandidateAfterAnIdOrTheHeldItem() throws Exception {
        heard("小 石头", "大宝贝");
        // Candidate 1, 小 石头, becomes xiaoshitou, and the rule reaches the file at once.
        assertSeen(act("/garrorix bind 1 minecraft:stone"), "chat: 已添加绑定: xiaoshitou -> minecraft:stone");
        assertTrue(rules().contains(new Rule("xiaoshitou", "minecraft:stone", null)));
        assertTrue(Files.readString(RULES).contains("\"minecraft:stone\""));

        Game.player().getInventory().setItem(0, stack("minecraft:diamond", 1));
        int size = rules().size();
        // Without an id the held diamond is the target; binding the same pinyin overwrites, so the
        // count stays.
        assertSeen(act("/garrorix bind 1"), "chat: 已覆盖绑定: xiaoshitou -> minecraft:diamond");
        assertEquals(size, rules().size());
        assertTrue(rules().contains(new Rule("xiaoshitou", "minecraft:diamond", null)));
        assertTrue(Files.readString(RULES).contains("\"minecraft:diamond\""));

        Game.player().getInventory().setItem(0, ItemStack.EMPTY);
        // An empty hand with no id is refused, so candidate 2 gets no rule.
        assertSeen(act("/garrorix bind 2"), "chat: 请手持一个物品（不写 ID 时使用当前手持作为目标）");
        assertTrue(rules().stream().noneMatch(r -> r.triggerPinyin().equals("dabaobei")));
    }

    @Test
    void usageErrorsChangeNoBinding() {
        heard("石头", "TNT");
        List<Rule> before = rules();
        assertSeen(act("/garrorix bind"), "chat: 用法: /garrorix bind <候选序号> [方块ID]");
        // The allowed range follows the two stored alternatives.
        assertSeen(act("/garrorix bind 3 minecraft:stone"), "chat: 候选序号超出范围 (1-2)");
        assertSeen(act("/garrorix bind one minecraft:stone"), "chat: 候选序号必须是数字");
        // TNT yields empty pinyin, which bind rejects.
        assertSeen(act("/garrorix bind 2 minecraft:tnt"), "chat: 该候选为空或不含中文，无法生成拼音");
        assertSeen(act("/garrorix remove"), "chat: 用法: /garrorix remove <拼音>");
        assertSeen(act("/garrorix fly"), "chat: 未知子命令: fly（输入 /garrorix 查看帮助）");
        assertEquals(before, rules());
    }

    @Test
    void removeDeletesAKnownBindingOnly() throws Exception {
        // Added directly so remove has a rule to find; removal rewrites the file, and a second
        // remove reports not found.
        ManualOverrides.getInstance().addOrUpdate("zuanshi", "minecraft:diamond", null);
        assertSeen(act("/garrorix remove zuanshi"), "chat: 已删除: zuanshi");
        assertTrue(rules().stream().noneMatch(r -> r.triggerPinyin().equals("zuanshi")));
        assertFalse(Files.readString(RULES).contains("zuanshi"));
        assertSeen(act("/garrorix remove zuanshi"), "chat: 未找到: zuanshi");
    }

    @Test
    void reloadReadsTheChangedFileThatListShows() throws Exception {
        Files.createDirectories(RULES.getParent());
        // The note key is optional: the first entry lacks it and reads back as null.
        Files.writeString(RULES, "[{\"triggerPinyin\":\"huoba\",\"targetId\":\"minecraft:torch\"},"
                + "{\"triggerPinyin\":\"dabaobei\",\"targetId\":\"minecraft:diamond\",\"note\":\"x\"}]");
        assertEquals(List.of("chat: 已重新加载 manual_overrides.json"), act("/garrorix reload"));
        assertEquals(List.of(new Rule("huoba", "minecraft:torch", null), new Rule("dabaobei", "minecraft:diamond", "x")),
                rules());
        assertEquals(List.of("chat: === 手动绑定 (2 条) ===", "chat:   huoba -> minecraft:torch",
                "chat:   dabaobei -> minecraft:diamond"), act("/garrorix list"));

        // An empty array leaves no rules, which list reports with its own message.
        Files.writeString(RULES, "[]");
        act("/garrorix reload");
        assertEquals(List.of("chat: 暂无手动绑定"), act("/garrorix list"));
    }

    @Test
    void dedupWritesTheReportWithItsFourSections() throws Exception {
        Path report = Path.of("config", "garrorix", "duplicates_report.md");
        List<String> seen = act("/garrorix dedup");
        // The scan reports one conflict and then the report's absolute path.
        assertEquals(List.of("chat: 开始扫描冲突...", "chat: 扫描完成，发现 1 处冲突",
                "chat: 报告已写入: " + report.toAbsolutePath()), seen);
        String text = Files.readString(report);
        assertTrue(text.contains("总冲突数: 1\n"), text);
        List<String> sections = text.lines().filter(l -> l.startsWith("## ")).toList();
        assertEquals(List.of("## 1. name/alias 完全撞名（必查）", "## 2. 同一 Item（id 反查命中）",
                "## 3. 拼音完全一致（同音字）", "## 4. 拼音高相似（≥ 0.85）"), sections);
        // 圆石 (yuanshi) and 钻石 (zuanshi) are 0.86 alike: the only conflict, in the last section.
        assertTrue(text.substring(text.indexOf("## 4.")).contains("| 圆石 | 钻石 | minecraft:cobblestone | minecraft:diamond | 相似度 0.86 |"), text);
        // Pieces minus one, with limit -1 keeping trailing empty pieces, counts exactly three （无）
        // markers, matching the three sections left without conflicts.
        assertEquals(3, text.split("（无）", -1).length - 1, text);
    }
}
