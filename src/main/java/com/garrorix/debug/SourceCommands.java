/*
 * Parses client chat text of the form /garrorix source <sub> ... and routes each subcommand to a
 * handler that reads or changes source settings through the SourceManager singleton's configs,
 * reporting every outcome as a chat line to the local player. handleCommand is the entry point and
 * checks for a player first, so the private helpers, which all end in sendFeedback, use mc.player
 * without checking it again. reset is the one subcommand that works on disk: it only deletes the
 * settings file and leaves the settings already loaded in memory as they are.
 */
package com.garrorix.debug;

import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * /garrorix source &lt;subcommand&gt; 命令处理器。
 *
 * <p>统一用 displayClientMessage(Component, false) 发送结果到聊天框。
 */
public class SourceCommands {

    /**
     * Returns false only when there is no player or the text is not a "/garrorix source"
     * command. Every other input counts as handled and returns true, including bad usage. The
     * "/garrorix" prefix check is case-sensitive; the "source" check is not.
     */
    public static boolean handleCommand(String fullCommand) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;

        String stripped = fullCommand.trim();
        if (!stripped.startsWith("/garrorix")) return false;
        // Trimming after each stripped word lets extra spaces pass, so "/garrorix   source   list"
        // parses the same as the single-spaced form.
        stripped = stripped.substring("/garrorix".length()).trim();

        // Only the first six characters must match "source"; whatever follows them, after
        // trimming, is taken as the subcommand text.
        if (!stripped.toLowerCase().startsWith("source")) return false;
        stripped = stripped.substring("source".length()).trim();

        if (stripped.isEmpty()) {
            sendHelp(mc);
            return true;
        }

        // The limit of 3 keeps everything after the name in parts[2], so "priority chest 5 6"
        // gives parts[2] = "5 6", which later fails parseInt and reports a non-number; the
        // subcommand word is lowercased, but names in parts[1] keep the case the user typed.
        String[] parts = stripped.split("\\s+", 3);
        String sub = parts[0].toLowerCase();

        switch (sub) {
            case "list":
                handleList(mc);
                break;
            case "enable":
                // Usage errors still return true, so the caller treats the text as handled and
                // does not pass it on.
                if (parts.length < 2) {
                    sendFeedback(mc, "§c用法: /garrorix source enable <名字>");
                    return true;
                }
                handleEnable(mc, parts[1], true);
                break;
            case "disable":
                if (parts.length < 2) {
                    sendFeedback(mc, "§c用法: /garrorix source disable <名字>");
                    return true;
                }
                handleEnable(mc, parts[1], false);
                break;
            case "priority":
                if (parts.length < 3) {
                    sendFeedback(mc, "§c用法: /garrorix source priority <名字> <数字>");
                    return true;
                }
                handlePriority(mc, parts[1], parts[2]);
                break;
            case "radius":
                if (parts.length < 3) {
                    sendFeedback(mc, "§c用法: /garrorix source radius <名字> <数字>");
                    return true;
                }
                handleRadius(mc, parts[1], parts[2]);
                break;
            case "reset":
                handleReset(mc);
                break;
            default:
                // An unknown subcommand also falls through to return true.
                sendFeedback(mc, "§c未知子命令: " + sub + "（输入 /garrorix source 查看帮助）");
                break;
        }
        return true;
    }

    private static void sendHelp(Minecraft mc) {
        sendFeedback(mc, "§6=== /garrorix source 命令 ===");
        sendFeedback(mc, "/garrorix source list                     列出所有源 + 状态");
        sendFeedback(mc, "/garrorix source enable <名字>            启用");
        sendFeedback(mc, "/garrorix source disable <名字>           禁用");
        sendFeedback(mc, "/garrorix source priority <名字> <数字>   设置优先级");
        sendFeedback(mc, "/garrorix source radius <名字> <数字>     设置搜索半径（仅 nearbyChest）");
        sendFeedback(mc, "/garrorix source reset                    重置全部为默认值");
    }

    private static void handleList(Minecraft mc) {
        List<SourceManager.SourceStatus> statuses = SourceManager.getInstance().getStatusList();
        sendFeedback(mc, "§6=== 物品源 (" + statuses.size() + ") ===");
        for (SourceManager.SourceStatus s : statuses) {
            SourceConfig c = s.config();
            String name = s.name();
            String status = s.enabled() ? "§a开" : "§c关";
            String avail = s.available() ? "§a可用" : "§8未装";
            String extra = "";
            // Radius is shown only when the source has a config and that config's radius is
            // non-null; otherwise the line has no radius field.
            if (c != null && c.radius() != null) {
                extra = " 半径=" + c.radius();
            }
            // A source without a config is listed with pri=0.
            int pri = c != null ? c.priority() : 0;
            // %-12s pads names shorter than 12 characters with trailing spaces so the brackets
            // line up; longer names are printed in full.
            sendFeedback(mc, String.format("§f  %-12s §7[%s] §7[%s] pri=%d%s",
                    name, status, avail, pri, extra));
        }
    }

    private static void handleEnable(Minecraft mc, String name, boolean enabled) {
        // The boolean returned by setEnabled alone decides between the confirmation and the
        // not-found message.
        boolean ok = SourceManager.getInstance().configs().setEnabled(name, enabled);
        if (ok) {
            sendFeedback(mc, "§a已" + (enabled ? "启用" : "禁用") + ": §f" + name);
        } else {
            sendFeedback(mc, "§c未找到源: " + name);
        }
    }

    private static void handlePriority(Minecraft mc, String name, String value) {
        int p;
        try {
            // parseInt accepts a sign, so negative priorities reach setPriority; text outside the
            // int range also throws NumberFormatException and gets the same message.
            p = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            sendFeedback(mc, "§c优先级必须是数字");
            return;
        }
        boolean ok = SourceManager.getInstance().configs().setPriority(name, p);
        if (ok) {
            sendFeedback(mc, "§a已设置 " + name + " 优先级 = §f" + p);
        } else {
            sendFeedback(mc, "§c未找到源: " + name);
        }
    }

    private static void handleRadius(Minecraft mc, String name, String value) {
        int r;
        try {
            r = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            sendFeedback(mc, "§c半径必须是数字");
            return;
        }
        // Any int, including 0 or a negative value, is handed to setRadius, and only its false
        // return is reported, as a missing source.
        boolean ok = SourceManager.getInstance().configs().setRadius(name, r);
        if (ok) {
            sendFeedback(mc, "§a已设置 " + name + " 半径 = §f" + r);
        } else {
            sendFeedback(mc, "§c未找到源: " + name);
        }
    }

    private static void handleReset(Minecraft mc) {
        try {
            // The relative path resolves against the process working directory; when the file does
            // not exist, nothing is deleted but the success messages are still sent.
            Path cfg = Paths.get("config", "garrorix", "sources.json");
            if (Files.exists(cfg)) Files.delete(cfg);
            sendFeedback(mc, "§a已删除 sources.json，下次启动 mod 时将使用默认值重建。");
            sendFeedback(mc, "§7提示: 退到主菜单再进游戏一次即可生效。");
        } catch (Exception e) {
            // Any exception, such as an IOException from the delete, becomes a chat line carrying
            // its message.
            sendFeedback(mc, "§c重置失败: " + e.getMessage());
        }
    }

    /**
     * Only reached after handleCommand has confirmed that mc.player is non-null.
     */
    private static void sendFeedback(Minecraft mc, String msg) {
        mc.player.displayClientMessage(Component.literal(msg), false);
    }
}
