/*
 * Handles the /garrorix client commands by parsing the typed text and dispatching to handlers that
 * print their results into the player's chat. setLastResult stores the most recent recognition in
 * volatile fields; the debug and bind handlers later read it and turn a chosen alternative into
 * pinyin. Bindings are kept by the ManualOverrides singleton, and dedup hands scanning and report
 * writing to DedupScanner. handleCommand returns false only when there is no player or the text
 * does not start with /garrorix, so the caller can pass such input on.
 */
package com.garrorix.debug;

import com.garrorix.match.DedupScanner;
import com.garrorix.match.ManualOverrides;
import com.garrorix.match.PinyinUtil;
import com.garrorix.util.RegistryAccess;
import com.garrorix.voice.RecognitionResult;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Client-side commands for inspecting recognition results and managing manual bindings.
 *
 * Commands:
 *   /garrorix debug              Show last recognition N-best + pinyin
 *   /garrorix bind <N> <id>      Bind candidate #N to the given block ID
 *   /garrorix bind <N>           Bind candidate #N to the held item's ID
 *   /garrorix list               List all manual overrides
 *   /garrorix remove <pinyin>    Remove an override
 *   /garrorix dedup              Scan name conflicts, write report
 *   /garrorix reload             Reload manual_overrides.json from disk
 */
public class DebugCommands {

    /**
     * Volatile so a result stored from another thread is seen by the command handlers; it and the
     * timestamp are written as two separate writes.
     */
    private static volatile RecognitionResult lastResult;
    private static volatile long lastResultTimestamp;

    /**
     * Records the most recent recognition result.
     */
    public static void setLastResult(RecognitionResult r) {
        lastResult = r;
        lastResultTimestamp = System.currentTimeMillis();
    }

    /**
     * Try to handle the given command.
     * @return true if the command was recognized and handled
     */
    public static boolean handleCommand(String fullCommand) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player there is nowhere to show feedback, so the command is left unhandled.
        if (mc.player == null) return false;

        String stripped = fullCommand.trim();
        if (!stripped.startsWith("/garrorix")) return false;

        // Because only startsWith is checked, "/garrorixlist" also yields the subcommand "list".
        String sub = stripped.substring("/garrorix".length()).trim();
        // A bare /garrorix prints help; reload is handled below but is not listed in this help
        // text.
        if (sub.isEmpty()) {
            sendFeedback(mc, "§6=== GarroRix 命令 ===");
            sendFeedback(mc, "/garrorix debug   显示最近一次 N-best 候选");
            sendFeedback(mc, "/garrorix bind <序号> [方块ID]   绑定候选到方块（不写 ID 用当前手持）");
            sendFeedback(mc, "/garrorix list   列出所有手动绑定");
            sendFeedback(mc, "/garrorix remove <拼音>   删除一条绑定");
            sendFeedback(mc, "/garrorix dedup   扫冲突 + 输出报告");
            sendFeedback(mc, "§d学习模式：手持物品按住【鼠标侧键4】说话，即可记录该物品的名字");
            return true;
        }

        // Limit 3 keeps everything after the second word in parts[2], so "bind 2 minecraft:stone"
        // gives ["bind", "2", "minecraft:stone"].
        String[] parts = sub.split("\\s+", 3);
        // Lower-casing makes subcommand names case-insensitive while arguments keep their case.
        String action = parts[0].toLowerCase();

        switch (action) {
            case "debug":
                handleDebug(mc);
                return true;

            case "bind":
                if (parts.length < 2) {
                    sendFeedback(mc, "§c用法: /garrorix bind <候选序号> [方块ID]");
                    return true;
                }
                // Without a third word, handleBind falls back to the held item as the target.
                String targetId = parts.length >= 3 ? parts[2] : null;
                handleBind(mc, parts[1], targetId);
                return true;

            case "list":
                handleList(mc);
                return true;

            case "remove":
                if (parts.length < 2) {
                    sendFeedback(mc, "§c用法: /garrorix remove <拼音>");
                    return true;
                }
                handleRemove(mc, parts[1]);
                return true;

            case "dedup":
                handleDedup(mc);
                return true;

            case "reload":
                ManualOverrides.getInstance().reload();
                sendFeedback(mc, "§a已重新加载 manual_overrides.json");
                return true;

            // Unknown subcommands still return true because the /garrorix prefix matched and
            // feedback was shown.
            default:
                sendFeedback(mc, "§c未知子命令: " + action + "（输入 /garrorix 查看帮助）");
                return true;
        }
    }

    private static void handleDebug(Minecraft mc) {
        // Reads the volatile field once so the checks and the loop see the same result.
        RecognitionResult r = lastResult;
        if (r == null || r.alternatives().isEmpty()) {
            sendFeedback(mc, "§e没有可用的识别结果，请先按住触发键说一句话");
            return;
        }

        // Whole seconds, truncated: a result 2.9 seconds old shows as 2.
        long age = (System.currentTimeMillis() - lastResultTimestamp) / 1000;
        sendFeedback(mc, "§6=== 最近一次识别（" + age + " 秒前）===");
        List<String> alts = r.alternatives();
        for (int i = 0; i < alts.size(); i++) {
            String text = alts.get(i);
            // Whitespace is stripped before conversion, the same way handleBind builds its key, so
            // the shown pinyin is what a bind would store.
            String pinyin = PinyinUtil.toPinyin(text.replaceAll("\\s+", ""));
            sendFeedback(mc, "§f  #" + (i + 1) + " §7" + text + " §8(拼音: " + pinyin + ")");
        }
    }

    private static void handleBind(Minecraft mc, String indexStr, String targetId) {
        RecognitionResult r = lastResult;
        if (r == null || r.alternatives().isEmpty()) {
            sendFeedback(mc, "§c没有可用的识别结果，请先按住触发键说一句话");
            return;
        }

        int idx;
        try {
            // Users count from 1, so "1" becomes index 0; non-integers such as "1.5" or "a" are
            // rejected.
            idx = Integer.parseInt(indexStr) - 1;
        } catch (NumberFormatException e) {
            sendFeedback(mc, "§c候选序号必须是数字");
            return;
        }

        // With 3 alternatives only 1 to 3 pass; "0" became -1 and "4" became 3, both rejected.
        if (idx < 0 || idx >= r.alternatives().size()) {
            sendFeedback(mc, "§c候选序号超出范围 (1-" + r.alternatives().size() + ")");
            return;
        }

        String text = r.alternatives().get(idx);
        String pinyin = PinyinUtil.toPinyin(text.replaceAll("\\s+", ""));
        // An empty pinyin would become an empty trigger key, so binding stops here.
        if (pinyin.isEmpty()) {
            sendFeedback(mc, "§c该候选为空或不含中文，无法生成拼音");
            return;
        }

        // Determine target ID
        String resolvedId;
        // An explicit ID is used verbatim; nothing here checks that it names a real block or item.
        if (targetId != null && !targetId.isBlank()) {
            resolvedId = targetId;
        } else {
            // Try held item
            var held = mc.player.getInventory().getItem(mc.player.getInventory().selected);
            if (held.isEmpty()) {
                sendFeedback(mc, "§c请手持一个物品（不写 ID 时使用当前手持作为目标）");
                return;
            }
            net.minecraft.resources.ResourceLocation rl = RegistryAccess.getItemKey(held.getItem());
            if (rl == null) {
                sendFeedback(mc, "§c无法解析手持物品 ID");
                return;
            }
            resolvedId = rl.toString();
        }

        // The pinyin is the trigger key; the result tells whether the key was new or an existing
        // binding was overwritten.
        boolean added = ManualOverrides.getInstance().addOrUpdate(pinyin, resolvedId, null);
        if (added) {
            sendFeedback(mc, "§a已添加绑定: §f" + pinyin + " §7-> §f" + resolvedId);
        } else {
            sendFeedback(mc, "§a已覆盖绑定: §f" + pinyin + " §7-> §f" + resolvedId);
        }
    }

    private static void handleList(Minecraft mc) {
        List<ManualOverrides.Rule> rules = ManualOverrides.getInstance().getRules();
        if (rules.isEmpty()) {
            sendFeedback(mc, "§e暂无手动绑定");
            return;
        }
        sendFeedback(mc, "§6=== 手动绑定 (" + rules.size() + " 条) ===");
        for (ManualOverrides.Rule r : rules) {
            sendFeedback(mc, "§7  " + r.triggerPinyin() + " §f-> §7" + r.targetId());
        }
    }

    private static void handleRemove(Minecraft mc, String pinyin) {
        // Removal matches the key exactly as typed, taken from the second word only.
        if (ManualOverrides.getInstance().remove(pinyin)) {
            sendFeedback(mc, "§a已删除: §f" + pinyin);
        } else {
            sendFeedback(mc, "§c未找到: " + pinyin);
        }
    }

    private static void handleDedup(Minecraft mc) {
        sendFeedback(mc, "§6开始扫描冲突...");
        List<DedupScanner.ConflictGroup> conflicts = DedupScanner.scan();
        // A null path means the report could not be written; the conflict count is still reported.
        Path reportFile = DedupScanner.writeReport(conflicts);

        sendFeedback(mc, "§a扫描完成，发现 §f" + conflicts.size() + " §a处冲突");
        if (reportFile != null) {
            sendFeedback(mc, "§a报告已写入: §7" + reportFile.toAbsolutePath());
        } else {
            sendFeedback(mc, "§c报告写入失败，查看日志");
        }
    }

    /** Send a client-side feedback message via displayClientMessage. */
    private static void sendFeedback(Minecraft mc, String msg) {
        // The false flag shows the message in chat rather than the action bar overlay.
        mc.player.displayClientMessage(
                net.minecraft.network.chat.Component.literal(msg), false);
    }
}
