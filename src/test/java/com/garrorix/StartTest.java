/*
 * Feeds a scripted session to the game's standard-input entry and checks the printed transcript.
 * Game.play reads the newline-joined commands, key presses, tick and click. It writes what the
 * player sees, each line tagged such as chat, hud, action bar or screen, into an in-memory UTF-8
 * stream that the assertions search.
 */
package com.garrorix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import stubs.host.Game;

/** The start class read from standard input, as the README runs it. */
class StartTest extends GameTest {

    @Test
    void theExampleSessionShowsEachStep() throws Exception {
        String input = String.join("\n", "/garrorix", "/garrorix source list", "/garrorix source disable ae2",
                "/garrorix source list", "/garrorix dedup", "press key.garrorix.talk", "release key.garrorix.talk",
                "tick", "press key.garrorix.config", "release key.garrorix.config", "click 1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Game.play(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        String out = bytes.toString(StandardCharsets.UTF_8);

        assertTrue(out.contains("chat: === GarroRix 命令 ==="), out);
        assertTrue(out.contains("chat: === 物品源 (7) ==="), out);
        assertTrue(out.contains("chat: 已禁用: ae2"), out);
        // Priority 5 comes from resetPlayerAndSources, where ae2 is the fifth name; disabling only
        // turned it off.
        assertTrue(out.contains("ae2          [关] [可用] pri=5"), out);
        assertTrue(out.contains("duplicates_report.md"), out);
        assertTrue(out.contains("hud: ● 正在聆听…"), out);
        assertTrue(out.contains("action bar: 未找到语音模型"), out);
        // Both rows are looked for after the first screen marker, and clicking button 1 toggles
        // the backpack row.
        int screen = out.indexOf("screen:");
        assertTrue(screen > 0 && out.indexOf("[背包 ✓ P1] [P−] [P+]", screen) > 0, out);
        assertTrue(out.indexOf("[背包 × P1] [P−] [P+]", screen) > 0, out);
    }
}
