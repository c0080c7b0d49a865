/*
 * Builds a settings screen with one toggle button per client option and a Done button that returns
 * to the screen it was opened from. Each button flips its option through AppleSkinClient, which
 * saves and reloads the settings. The button then relabels itself from the fresh values.
 */
package hu.belnevik.appleskin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AppleConfigScreen extends Screen {
    private final Screen parent;
    private static final String[] LABELS = {
            "Food tooltip with Shift", "Always show food tooltip",
            "Current saturation overlay", "Held food prediction",
            "Exhaustion underlay", "F3 food statistics"
    };

    public AppleConfigScreen(Screen parent) {
        super(Component.literal("AppleSkin"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Six rows match the six settings. Rows sit 24 pixels apart from y 36, so the last row
        // starts at 156, clear of Done at 190.
        for (int i = 0; i < 6; i++) {
            final int index = i;
            addRenderableWidget(Button.builder(label(index), button -> {
                AppleSkinClient.toggle(index);
                // This runs after toggle has reloaded settings, so the label reads the new state.
                button.setMessage(label(index));
            }).bounds(width / 2 - 145, 36 + i * 24, 290, 20).build());
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 75, 190, 150, 20).build());
    }

    private static Component label(int index) {
        boolean on = AppleSkinClient.settings.values().get(index);
        return Component.literal(LABELS[index] + ": " + (on ? "ON" : "OFF"));
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, width / 2 - font.width(title) / 2, 15, 0xFFFFFFFF);
    }
}
