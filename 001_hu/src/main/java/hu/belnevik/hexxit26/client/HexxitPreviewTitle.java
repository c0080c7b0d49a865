/*
 * Reads a release version once from a bundled properties resource and draws a two-line plate on
 * the title screen after that screen has rendered. The plate shows the pack name and a translated
 * preview line. The version is cached in a static field, so packVersion and previewText always
 * report the same value, and "?" is used when the resource is absent, unreadable or malformed.
 * Screens narrower than 440 pixels get a smaller plate centred at the top instead of one pinned to
 * the left.
 */
package hu.belnevik.hexxit26.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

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

/**
 * Draws the pack name and release version as a small plate on the title screen.
 */
@Mod.EventBusSubscriber(modid = "hexxit26", value = Dist.CLIENT)
public final class HexxitPreviewTitle {
    /**
     * Set once during class initialisation; every later call reads this cached string instead of
     * reopening the resource.
     */
    private static final String VERSION = readVersion();

    private static String readVersion() {
        try (InputStream stream = HexxitPreviewTitle.class
                .getResourceAsStream("/META-INF/hexxit26-release.properties")) {
            if (stream != null) {
                Properties properties = new Properties();
                properties.load(stream);
                // Only accept a well-formed semantic version.
                String version = properties.getProperty("version", "").trim();
                // Example: "1.2.3" and "1.2.3-preview" pass, while "1.2", "v1.2.3" or an empty
                // property fail and fall through to "?".
                if (version.matches("[0-9]+\\.[0-9]+\\.[0-9]+(?:-[a-z0-9.-]+)?")) return version;
            }
        } catch (IOException ignored) {
            // A corrupt static resource should make only the subtitle unknown.
        }
        // Reached when the resource is missing, loading throws, or the version fails the pattern.
        return "?";
    }

    public static String packVersion() {
        return VERSION;
    }

    /** Pack version without a trailing "-preview" suffix. */
    public static Component previewText() {
        // Only a trailing "-preview" is removed, so "1.4.0-preview" becomes "1.4.0", and "?" or
        // "1.4.0-beta" pass through unchanged.
        return Component.translatable("menu.hexxit26.preview", VERSION.replaceFirst("-preview$", ""));
    }

    @SubscribeEvent
    public static void draw(ScreenEvent.Render.Post event) {
        // Post fires after the screen's own rendering, so the plate is painted over the title
        // screen; every other screen is left untouched.
        if (!(event.getScreen() instanceof TitleScreen screen)) return;
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        MutableComponent title = Component.literal("HEXXIT 26");
        Component status = previewText();
        // The plate fits the wider of the two lines plus 12 pixels of padding on each side.
        int width = Math.max(font.width(title), font.width(status)) + 24;
        int left = 10;
        int top = 8;
        int height = 31;
        // Narrow screens get a compact, horizontally centred plate.
        if (screen.width < 440) {
            // Example: a screen 300 wide and a plate 100 wide give left = 100; a plate wider than
            // the screen gets a negative left and is clipped equally on both sides.
            left = (screen.width - width) / 2;
            top = 2;
            height = 27;
        }
        // Background gradient first, then a one-pixel accent line along the top edge drawn over
        // it.
        graphics.fillGradient(left, top, left + width, top + height, 0xF024192D, 0xE513101C);
        graphics.fill(left, top, left + width, top + 1, 0xFFD7AD67);
        // Both lines are centred on the plate's midpoint, at 6 and 17 pixels below its top.
        graphics.centeredText(font, title, left + width / 2, top + 6, 0xFFF1CC8B);
        graphics.centeredText(font, status, left + width / 2, top + 17, 0xFFE0D7E4);
    }

    private HexxitPreviewTitle() {}
}
