package com.garrorix.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garrorix.GameTest;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Matching heard text to an item id; extends GameTest for a clean config folder (manual rules). */
class ItemMatcherTest extends GameTest {

    private static String match(String... alternatives) {
        return ItemMatcher.match(List.of(alternatives));
    }

    @Test
    void aManualRuleWinsOverTheTable() {
        ManualOverrides.getInstance().addOrUpdate("shitou", "minecraft:diamond", null);
        try {
            assertEquals("minecraft:diamond", match("石头"));
        } finally {
            ManualOverrides.getInstance().remove("shitou");
        }
    }

    @Test
    void exactPinyinOfANameOrAliasMatchesHomophonesToo() {
        assertEquals("minecraft:stone", match("石头"));
        assertEquals("minecraft:grass_block", match("草地"));
        assertEquals("minecraft:stone", match("实头"));
    }

    @Test
    void theFirstAlternativeThatMatchesExactlyWins() {
        assertEquals("minecraft:dirt", match("泥土", "石头"));
        // 熔楼 is only close to 熔炉: an exact match later in the list still wins.
        assertEquals("minecraft:stone", match("熔楼", "石头"));
    }

    @Test
    void otherwiseTheMostSimilarEntryFromPointEightUp() {
        assertEquals("minecraft:torch", match("火达")); // huoda ~ huoba (火把): exactly 0.8
        assertEquals("minecraft:furnace", match("火达", "熔楼")); // ronglou ~ ronglu (熔炉): 0.86 beats 0.8
        assertNull(match("熔")); // closest: rong ~ gong (弓), 0.75
    }

    @Test
    void nothingChineseGivesNoId() {
        assertNull(ItemMatcher.match(null));
        assertNull(ItemMatcher.match(Arrays.asList(null, "TNT")));
    }

    @Test
    void pinyinKeepsOnlyChineseAndSimilarityIsBounded() {
        assertEquals("shitou", PinyinUtil.toPinyin("石 头a"));
        assertEquals("", PinyinUtil.toPinyin("TNT"));
        assertEquals(1f, PinyinUtil.similarity("shitou", "shitou"));
        assertEquals(0f, PinyinUtil.similarity("abc", "xyz"));
    }
}
