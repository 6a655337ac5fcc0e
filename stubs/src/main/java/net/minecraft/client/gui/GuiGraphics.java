// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Draws text only: each string is kept with its position, and lines() reads them back row by row. */
public class GuiGraphics {
    private record Text(int x, int y, String text) {}

    private final List<Text> texts = new ArrayList<>();

    public int guiWidth() { return 427; }
    public int guiHeight() { return 240; }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public int drawString(Font font, String text, int x, int y, int color) {
        texts.add(new Text(x, y, text));
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** The drawn strings, top to bottom, those on one row left to right. */
    public List<String> lines() {
        Map<Integer, List<Text>> rows = new LinkedHashMap<>();
        texts.stream().sorted(Comparator.comparingInt(Text::y).thenComparingInt(Text::x))
                .forEach(t -> rows.computeIfAbsent(t.y(), k -> new ArrayList<>()).add(t));
        List<String> lines = new ArrayList<>();
        for (List<Text> row : rows.values()) {
            lines.add(String.join(" ", row.stream().map(Text::text).toList()));
        }
        return lines;
    }
}
