/*
 * Draws a small two-line badge over the title screen after it finishes rendering, and over no
 * other screen. The pack name sits above a translated preview line that takes the version string
 * as its argument, on a gradient panel with a one-pixel accent strip along its top edge.
 */
package hu.belnevik.hexxit26.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hexxit26", value = Dist.CLIENT)
public final class HexxitPreviewTitle {
    @SubscribeEvent
    public static void draw(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof TitleScreen screen)) return;
        GuiGraphicsExtractor gui = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        MutableComponent title = Component.literal("HEXXIT 26");
        MutableComponent info = Component.translatable("menu.hexxit26.preview", "0.8.0");
        // Badge width is the wider of the two lines plus 12 pixels of padding per side, so a
        // 100-pixel line gives a 124-pixel badge.
        int width = Math.max(font.width(title), font.width(info)) + 24;
        int x = 10, y = 8;
        // Narrow screens: center the badge and move it closer to the top edge.
        if (screen.width < 440) { x = (screen.width - width) / 2; y = 2; }
        // Panel height drops from 31 to 27 on narrow screens, in step with the raised top offset.
        gui.fillGradient(x, y, x + width, y + (screen.width < 440 ? 27 : 31),
                0xF024192D, 0xE513101C);
        gui.fill(x, y, x + width, y + 1, 0xFFD7AD67);
        gui.centeredText(font, title, x + width / 2, y + 6, 0xFFF1CC8B);
        gui.centeredText(font, info, x + width / 2,
                y + 17, 0xFFE0D7E4);
    }
    private HexxitPreviewTitle() {}
}
