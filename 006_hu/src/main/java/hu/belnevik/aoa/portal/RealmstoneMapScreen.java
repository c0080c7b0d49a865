/*
 * The map a blank realmstone opens: one line per realm, naming the realm and the challenge that
 * turns a blank into its realmstone. Realms whose realmstone is not registered are left out. The
 * list scrolls with the mouse wheel when it does not fit.
 */
package hu.belnevik.aoa.portal;

import hu.belnevik.aoa.AoaLegacy;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

/** Realmstone challenges, opened from a blank realmstone. */
public final class RealmstoneMapScreen extends Screen {
    private static final int PAPER = 0xFF20172B;
    private static final int INK = 0xFFE8DDF5;
    private static final int HINT = 0xFFA99BBF;
    private static final int ROW = 24;
    /** Realms in the order their challenges are usually met. */
    static final List<String> REALMS = List.of("nether", "deeplands", "crystevia", "barathos", "creeponia",
            "abyss", "immortallis", "ancient_cavern", "borean", "greckon", "dustopia", "mysterium", "vox_ponds");

    private List<String> shown = List.of();
    private int scroll;

    public RealmstoneMapScreen() {
        super(Component.translatable("aoa3.realmstone_map.title"));
    }

    @Override
    protected void init() {
        shown = REALMS.stream()
                .filter(realm -> BuiltInRegistries.ITEM.containsKey(AoaLegacy.id(realm + "_realmstone")))
                .toList();
        scroll = Math.clamp(scroll, 0, maxScroll());
    }

    private int maxScroll() {
        return Math.max(0, shown.size() - (height - 50) / ROW);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY == 0.0D) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, maxScroll());
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, PAPER);
        graphics.centeredText(font, title, width / 2, 10, INK);
        int y = 30;
        for (int i = scroll; i < shown.size() && y + ROW <= height; i++, y += ROW) {
            String realm = shown.get(i);
            graphics.centeredText(font, Component.translatable("item.aoa3." + realm + "_realmstone"), width / 2, y, INK);
            graphics.centeredText(font, Component.translatable("aoa3.realmstone_map." + realm), width / 2, y + 10, HINT);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
