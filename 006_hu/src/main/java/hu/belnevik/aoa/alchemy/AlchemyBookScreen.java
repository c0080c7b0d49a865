/*
 * Draws a paged, non-pausing handbook: page 0 covers the handbook's own recipe and the experience
 * rules, page 1 the awkward-potion base, and one page per drink follows in enum order. init lays
 * out a centred panel and two page buttons, and turn moves between pages. Each frame,
 * extractRenderState draws the panel, a three-slot recipe row and wrapped prose. prose recomputes
 * maxScroll every frame from the current page's text, and mouseScrolled relies on the last
 * computed value.
 */
package hu.belnevik.aoa.alchemy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

final class AlchemyBookScreen extends Screen {
    private static final int PAPER = 0xFFF1E7D2;
    private static final int INK = 0xFF312523;
    private static final int ACCENT = 0xFF624734;
    /**
     * Two fixed pages plus one per drink; with three drinks that is 5.
     */
    private static final int PAGES = 2 + Alchemy.Drink.values().length;

    /**
     * page survives init, which runs again on resize; scroll is reset on every turn.
     */
    private int page;
    private int scroll;
    private int maxScroll;
    private int left;
    private int panelWidth;
    private int top;
    private int bottom;
    private Button previous;
    private Button next;

    private AlchemyBookScreen() {
        super(Component.translatable("item.aoa3.alchemy_handbook"));
    }

    static void open() {
        Minecraft.getInstance().gui.setScreen(new AlchemyBookScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // The panel is at most 290 wide with a 6-pixel margin per side, e.g. a 400-wide screen
        // gives left 55. Height targets 202: a 250-tall screen gives top 24 and bottom 226.
        panelWidth = Math.min(290, width - 12);
        left = (width - panelWidth) / 2;
        top = Math.max(4, (height - 202) / 2);
        bottom = Math.min(height - 4, top + 202);
        previous = addRenderableWidget(Button.builder(Component.literal("<"), button -> turn(-1))
                .bounds(left + 8, bottom - 25, 28, 20).build());
        next = addRenderableWidget(Button.builder(Component.literal(">"), button -> turn(1))
                .bounds(left + panelWidth - 36, bottom - 25, 28, 20).build());
        // Must follow button creation, since turn sets the buttons' active state; it also clamps a
        // kept page and zeroes the scroll.
        turn(0);
    }

    private void turn(int delta) {
        // Clamping keeps page within 0 to PAGES-1, so it never steps past either end.
        page = Math.clamp(page + delta, 0, PAGES - 1);
        scroll = 0;
        previous.active = page > 0;
        next.active = page + 1 < PAGES;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // With nothing to scroll, or a purely horizontal scroll, the event falls through to the
        // default handling.
        if (maxScroll == 0 || scrollY == 0.0D) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Each event moves one line whatever its magnitude; a positive scrollY (wheel up) lowers
        // the offset.
        scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, maxScroll);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Backdrop first, then the accent panel, then paper inset by 2 pixels, which leaves a
        // 2-pixel border.
        graphics.fill(0, 0, width, height, 0x980B1117);
        graphics.fill(left, top, left + panelWidth, bottom, ACCENT);
        graphics.fill(left + 2, top + 2, left + panelWidth - 2, bottom - 2, PAPER);
        var centre = width / 2;
        if (page == 0) {
            graphics.centeredText(font, font.plainSubstrByWidth(title.getString(), panelWidth - 20), centre, top + 10, INK);
            recipe(
                    graphics,
                    mouseX,
                    mouseY,
                    new ItemStack(Items.BOOK),
                    new ItemStack(Items.GLASS_BOTTLE),
                    new ItemStack(BuiltInRegistries.ITEM.getValue(Alchemy.BOOK)));
            prose(
                    graphics,
                    Component.translatable(
                            "aoa3.alchemy.book.intro",
                            Alchemy.BASE_XP.get(),
                            Alchemy.SPECIAL_XP.get(),
                            AlchemyBalance.MAX_DURATION_BONUS_PERCENT));
        } else if (page == 1) {
            graphics.centeredText(font, Component.translatable("aoa3.alchemy.book.base"), centre, top + 10, INK);
            recipe(
                    graphics,
                    mouseX,
                    mouseY,
                    PotionContents.createItemStack(Items.POTION, Potions.WATER),
                    new ItemStack(Items.NETHER_WART),
                    PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
            prose(graphics, Component.translatable("aoa3.alchemy.book.start"));
        } else {
            // Pages from 2 onward map to drinks by ordinal, e.g. page 4 is the third drink.
            var drink = Alchemy.Drink.values()[page - 2];
            var result = drink.stack();
            graphics.centeredText(font, result.getHoverName(), centre, top + 10, INK);
            graphics.centeredText(
                    font,
                    Component.translatable("aoa3.alchemy.requires_level", drink.level()),
                    centre,
                    top + 24,
                    ACCENT);
            recipe(
                    graphics,
                    mouseX,
                    mouseY,
                    PotionContents.createItemStack(Items.POTION, Potions.AWKWARD),
                    new ItemStack(BuiltInRegistries.ITEM.getValue(drink.ingredient)),
                    result);
            // The key comes from the drink's path and the arguments from the config, so the prose
            // shows the configured durations and percent.
            prose(graphics, Component.translatable(
                    "aoa3.alchemy.book." + drink.id.getPath(),
                    switch (drink) {
                        case LEAP -> new Object[]{Alchemy.LEAP_SECONDS.get()};
                        case HOME -> new Object[]{Alchemy.HOME_RECENT_DAMAGE_SECONDS.get()};
                        case LUCK -> new Object[]{Alchemy.FORTUNE_SECONDS.get(), Alchemy.FORTUNE_PERCENT.get()};
                    }));
        }
        graphics.centeredText(font,
                Component.translatable("aoa3.guide.page", page + 1, PAGES), centre, bottom - 19, INK);
        // Called last so the page buttons draw over the panel.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void recipe(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            ItemStack left,
            ItemStack middle,
            ItemStack right) {
        // Places three 16-pixel icons at centre-61, centre-8 and centre+45, with a plus and an
        // arrow between them, 49 pixels below the panel top.
        var centre = width / 2;
        var y = top + 49;
        icon(graphics, mouseX, mouseY, left, centre - 61, y);
        graphics.centeredText(font, "+", centre - 28, y + 5, ACCENT);
        icon(graphics, mouseX, mouseY, middle, centre - 8, y);
        graphics.centeredText(font, "→", centre + 28, y + 5, ACCENT);
        icon(graphics, mouseX, mouseY, right, centre + 45, y);
    }

    private void icon(GuiGraphicsExtractor graphics, int mouseX, int mouseY, ItemStack stack, int x, int y) {
        graphics.fill(x - 3, y - 3, x + 19, y + 19, 0xFFD5C1A8);
        graphics.item(stack, x, y);
        // The hover test uses the same 22-pixel square as the backing fill, so the tooltip shows
        // anywhere on the framed slot.
        if (mouseX >= x - 3 && mouseX < x + 19 && mouseY >= y - 3 && mouseY < y + 19) {
            graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
        }
    }

    private void prose(GuiGraphicsExtractor graphics, Component text) {
        var lines = font.split(text, panelWidth - 28);
        // With a 202-pixel panel and 9-pixel lines, (202-108)/11 gives 8 visible lines; never
        // fewer than 1.
        var visible = Math.max(1, (bottom - top - 108) / (font.lineHeight + 2));
        maxScroll = Math.max(0, lines.size() - visible);
        // Re-clamping keeps an old offset valid after the text or window shrinks; the loop then
        // reads at most index scroll+visible-1, which stays in bounds.
        scroll = Math.clamp(scroll, 0, maxScroll);
        for (var index = 0; index < Math.min(visible, lines.size()); index++) {
            graphics.text(font, lines.get(index + scroll), left + 14, top + 80 + index * (font.lineHeight + 2),
                    INK, false);
        }
    }
}
