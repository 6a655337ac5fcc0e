/*
 * Drives the client side in the started game and checks both what the player sees and the saved
 * state. Commands, key presses and clicks go through act, whose returned lines are searched or
 * indexed. Voice is tested by handing ClientEvents.onRecognized a ready RecognitionResult, whose
 * flag selects learning over fetching, then ticking to see the outcome.
 */
package com.garrorix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrorix.GameTest;
import com.garrorix.match.ManualOverrides;
import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceConfigs;
import com.garrorix.source.SourceManager;
import com.garrorix.voice.RecognitionResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.host.Game;

/** The client side: source commands, the settings screen, fetching and learning by voice, the talk key. */
class ClientTest extends GameTest {

    /**
     * Reads the current config from the shared manager on each call, so it reflects the latest
     * command.
     */
    private static SourceConfig config(String name) {
        return SourceManager.getInstance().configs().get(name);
    }

    /**
     * Passes only when one returned line equals the expected text exactly; the failure message
     * lists every line seen.
     */
    private static void assertSeen(List<String> seen, String line) {
        assertTrue(seen.contains(line), () -> "expected '" + line + "' in " + seen);
    }

    @Test
    void sourceCommandsChangeTheSavedConfig() throws Exception {
        assertSeen(act("/garrorix source"), "chat: === /garrorix source 命令 ===");
        // The command accepts AE2 for the source ae2 and echoes the name as typed.
        assertSeen(act("/garrorix source disable AE2"), "chat: 已禁用: AE2");
        assertFalse(config("ae2").enabled());
        assertTrue(act("/garrorix source list").stream().anyMatch(l -> l.contains("ae2          [关]")));
        assertSeen(act("/garrorix source enable ae2"), "chat: 已启用: ae2");
        assertTrue(config("ae2").enabled());
        act("/garrorix source priority nearbyChest 0");
        assertEquals(0, config("nearbychest").priority());
        // Priority 0 puts nearbychest ahead of every other source, so it is the first row after
        // the header, with radius 16 listed.
        assertEquals("chat:   nearbyChest  [开] [可用] pri=0 半径=16", act("/garrorix source list").get(1));
        assertSeen(act("/garrorix source radius nearbychest 5"), "chat: 已设置 nearbychest 半径 = 5");
        Path file = Path.of("config", "garrorix", "sources.json");
        // Each change is written to sources.json at once, as the radius value read from the file
        // shows.
        assertTrue(Files.readString(file).contains("\"radius\": 5"));

        // A command the mod handles never reaches the server; any other does.
        assertTrue(act("/garrorix source list").stream().noneMatch(l -> l.contains("未知或不完整的命令")));
        assertTrue(act("/time set day").get(0).startsWith("chat: 未知或不完整的命令"));

        // Reset deletes the file; SourceConfigs.load writes it again with defaults, where
        // nearbychest is enabled with priority 7 and radius 16 and is found under nearbyChest.
        act("/garrorix source reset");
        assertFalse(Files.exists(file));
        SourceConfigs rebuilt = SourceConfigs.load();
        assertTrue(Files.exists(file));
        assertEquals(new SourceConfig("nearbychest", true, 7, 16), rebuilt.get("nearbyChest"));
    }

    @Test
    void sourceCommandErrors() {
        assertSeen(act("/garrorix source enable"), "chat: 用法: /garrorix source enable <名字>");
        assertSeen(act("/garrorix source priority ae2"), "chat: 用法: /garrorix source priority <名字> <数字>");
        assertSeen(act("/garrorix source priority ae2 high"), "chat: 优先级必须是数字");
        assertSeen(act("/garrorix source radius nearbychest 1.5"), "chat: 半径必须是数字");
        assertSeen(act("/garrorix source disable backpack"), "chat: 未找到源: backpack");
        assertSeen(act("/garrorix source radius nope 3"), "chat: 未找到源: nope");
        assertSeen(act("/garrorix source fly"), "chat: 未知子命令: fly（输入 /garrorix source 查看帮助）");
        // None of the rejected commands touched ae2, which keeps the priority 5 set before the
        // test.
        assertEquals(5, config("ae2").priority());
    }

    @Test
    void settingsScreenFromItsKey() {
        List<String> seen = act("press key.garrorix.config");
        act("release key.garrorix.config");
        assertSeen(seen, "  [背包 ✓ P1] [P−] [P+]");
        // Button 1 toggles the backpack row off, 3 is its P+ raising priority to 2, and 2 is P−
        // lowering it back to 1.
        assertSeen(act("click 1"), "  [背包 × P1] [P−] [P+]");
        assertSeen(act("click 3"), "  [背包 × P2] [P−] [P+]");
        assertSeen(act("click 2"), "  [背包 × P1] [P−] [P+]");

        // Buttons 24 and 25 are R− and R+ of the last row (nearby containers): held within 1..64.
        SourceManager.getInstance().configs().setRadius("nearbychest", 64);
        act("click 25");
        assertEquals(64, config("nearbychest").radius());
        SourceManager.getInstance().configs().setRadius("nearbychest", 1);
        // At either bound the click leaves the radius as it was, and R+ from 1 then shows R2.
        act("click 24");
        assertEquals(1, config("nearbychest").radius());
        assertSeen(act("click 25"), "  [周围容器 ✓ P7 R2] [P−] [P+] [R−] [R+]");

        // Button 26 steps through the microphone choices, here one named device and then back to
        // the default.
        assertSeen(act("click 26"), "  [麦克风: Stand-in Microphone]");
        assertSeen(act("click 26"), "  [麦克风: 默认]");
        assertSeen(act("click 27"), "screen: (closed)");
        assertNull(Game.client().screen);
    }

    @Test
    void fetchByVoiceTakesTheItemFromASource() {
        Game.player().getEnderChestInventory().setItem(4, stack("minecraft:diamond", 40));
        // The false flag asks for a fetch; the first alternative, 钻 石 with a space, names diamond,
        // and all 40 leave ender chest slot 4 for the inventory.
        ClientEvents.onRecognized(new RecognitionResult(List.of("钻 石", "专事")), false);
        // The outcome shows in the lines of the following tick, not at the call.
        assertSeen(Game.tick(), "action bar: 已获取: 钻石 x40");
        assertEquals(40, count("minecraft:diamond"));
        assertTrue(Game.player().getEnderChestInventory().getItem(4).isEmpty());

        // Text matching no item and an empty result give different messages.
        ClientEvents.onRecognized(new RecognitionResult(List.of("你好")), false);
        assertSeen(Game.tick(), "action bar: 听到「你好」，没有对应的物品");
        ClientEvents.onRecognized(new RecognitionResult(List.of()), false);
        assertSeen(Game.tick(), "action bar: 没有听清，请再说一次");
    }

    @Test
    void learnBindsTheHeardNameToTheHeldItem() {
        // With the learn flag set and an empty hand nothing is bound; holding a diamond then binds
        // the pinyin of 大宝贝.
        ClientEvents.onRecognized(new RecognitionResult(List.of("大宝贝")), true);
        assertSeen(Game.tick(), "chat: 请手持一个物品（不写 ID 时使用当前手持作为目标）");

        Game.player().getInventory().setItem(0, stack("minecraft:diamond", 1));
        ClientEvents.onRecognized(new RecognitionResult(List.of("大宝贝")), true);
        assertSeen(Game.tick(), "chat: 已添加绑定: dabaobei -> minecraft:diamond");
        assertTrue(ManualOverrides.getInstance().getRules().stream()
                .anyMatch(r -> r.triggerPinyin().equals("dabaobei") && r.targetId().equals("minecraft:diamond")));
    }

    @Test
    void talkKeyRecordsThenReportsTheMissingModelOrMicrophone() {
        // Press starts recording and shows the hint; release stops it, clears the hud and, with
        // the config folder deleted by GameTest, reports the missing model.
        assertSeen(act("press key.garrorix.talk"), "hud: ● 正在聆听…");
        assertTrue(ClientEvents.isRecording());
        List<String> seen = act("release key.garrorix.talk");
        assertSeen(seen, "action bar: 未找到语音模型，请把 Vosk 模型放到 config/garrorix/vosk-model");
        assertSeen(seen, "hud: (empty)");
        assertFalse(ClientEvents.isRecording());

        GarroRixSettings.setMicrophone("Unplugged");
        // An unknown microphone name fails at press time; finally restores the default for later
        // tests.
        try {
            seen = act("press key.garrorix.talk");
            act("release key.garrorix.talk");
            assertTrue(seen.stream().anyMatch(l -> l.startsWith("action bar: 麦克风不可用")), seen::toString);
        } finally {
            GarroRixSettings.setMicrophone("");
        }
    }
}
