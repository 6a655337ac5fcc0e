/*
 * Client options screen that lists every configured item source in ascending priority order, with
 * buttons to toggle it, nudge its priority and, where it has a radius, nudge the radius, plus a
 * button that cycles the microphone setting. Each button writes straight into the shared
 * SourceManager configs or GarroRixSettings and then calls rebuildWidgets. That rerun of init
 * re-reads the configs, so labels and row order reflect the new values. Closing returns to the
 * screen that opened this one.
 */
package com.garrorix.client;

import com.garrorix.source.SourceConfig;
import com.garrorix.source.SourceConfigs;
import com.garrorix.source.SourceManager;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GarroRixConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Replaced on every init, so its order follows the current priorities after each rebuild.
     */
    private List<SourceConfig> sources;
    private List<String> microphones;

    public GarroRixConfigScreen(Screen parent) {
        super(Component.literal("Voice Block / 语音取物"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Ascending sort puts the smallest priority number at the top, matching the header text
        // drawn in render.
        sources = SourceManager.getInstance().configs().all().stream()
                .sorted(Comparator.comparingInt(SourceConfig::priority))
                .toList();
        microphones = GarroRixSettings.microphoneChoices();

        int cx = this.width / 2;
        // Rows start 145 pixels left of centre; a full row (toggle, P−, P+, R−, R+) ends at left +
        // 276.
        int left = cx - 145;
        int y = 56;
        for (SourceConfig source : sources) {
            String name = source.name();
            // Label example: an enabled inventory source with priority 2 and radius 8 reads "背包 ✓
            // P2 R8"; a source with a null radius omits the R part.
            addRenderableWidget(Button.builder(
                            Component.literal(sourceLabel(name) + " "
                                    + (source.enabled() ? "✓" : "×")
                                    + " P" + source.priority()
                                    + (source.radius() == null ? "" : " R" + source.radius())),
                            button -> {
                                SourceConfigs configs = SourceManager.getInstance().configs();
                                // Looks the config up by name when clicked rather than using the
                                // record captured when the row was built.
                                SourceConfig current = configs.get(name);
                                configs.setEnabled(name, !current.enabled());
                                rebuildWidgets();
                            })
                    .bounds(left, y, 112, 18)
                    .build());
            addRenderableWidget(Button.builder(Component.literal("P−"),
                            button -> changePriority(name, -1))
                    .bounds(left + 115, y, 38, 18)
                    .build());
            addRenderableWidget(Button.builder(Component.literal("P+"),
                            button -> changePriority(name, 1))
                    .bounds(left + 156, y, 38, 18)
                    .build());
            // Only sources with a non-null radius get R− and R+ buttons.
            if (source.radius() != null) {
                addRenderableWidget(Button.builder(Component.literal("R−"),
                                button -> changeRadius(name, -1))
                        .bounds(left + 197, y, 38, 18)
                        .build());
                addRenderableWidget(Button.builder(Component.literal("R+"),
                                button -> changeRadius(name, 1))
                        .bounds(left + 238, y, 38, 18)
                        .build());
            }
            // Rows are 18 pixels tall with a 1-pixel gap between them.
            y += 19;
        }

        // Extra 4-pixel gap separates the microphone row from the source rows.
        y += 4;
        addRenderableWidget(Button.builder(Component.literal("麦克风: " + GarroRixSettings.microphoneLabel()),
                        button -> cycleMicrophone())
                .bounds(left, y, 280, 18)
                .build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(cx - 100, this.height - 24, 200, 20)
                .build());
    }

    private void changePriority(String name, int delta) {
        SourceConfig current = SourceManager.getInstance().configs().get(name);
        if (current != null) {
            // No clamping is applied here, so P− on priority 0 requests -1.
            SourceManager.getInstance().configs().setPriority(name, current.priority() + delta);
        }
        // Rebuilds even when the name was not found, so the list is redrawn from whatever configs
        // now exist.
        rebuildWidgets();
    }

    private void changeRadius(String name, int delta) {
        SourceConfig current = SourceManager.getInstance().configs().get(name);
        if (current != null) {
            // Clamps to 1..64: R+ on 64 stays 64, R− on 1 stays 1, R+ on 10 gives 11.
            int next = Math.max(1, Math.min(64, current.radius() + delta));
            SourceManager.getInstance().configs().setRadius(name, next);
        }
        rebuildWidgets();
    }

    private void cycleMicrophone() {
        List<String> choices = GarroRixSettings.microphoneChoices();
        int current = choices.indexOf(GarroRixSettings.microphone());
        // indexOf gives -1 when the saved microphone is not among the choices, so cycling restarts
        // at index 0; with 3 choices and current 2, next is (2+1+3)%3 = 0, wrapping to the first.
        int next = (current + 1 + choices.size()) % choices.size();
        GarroRixSettings.setMicrophone(choices.get(next));
        rebuildWidgets();
    }

    /**
     * Names not in the switch are shown as-is.
     */
    private static String sourceLabel(String name) {
        return switch (name) {
            case "inventory" -> "背包";
            case "curio" -> "精妙背包";
            case "enderchest" -> "末影箱";
            case "shulkerbox" -> "潜影盒";
            case "ae2" -> "AE2 网络";
            case "tomsstorage" -> "Tom's Storage";
            case "nearbychest" -> "周围容器";
            default -> name;
        };
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws a mostly opaque dark backdrop and the two text lines first, so super.render paints
        // the buttons on top.
        graphics.fill(0, 0, this.width, this.height, 0xC0101010);
        graphics.drawCenteredString(this.font, "Voice Block / 语音取物", this.width / 2, 15, 0xFFFFFF);
        graphics.drawCenteredString(this.font, "物品来源 · P 优先级（数字越小越优先）", this.width / 2, 34, 0xAAAAAA);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }
}
