/*
 * Client side of the screen-overlay packet. install makes this class the receiver of
 * AoaWire.ScreenOverlay, counts each overlay's remaining ticks down on the client tick, and adds a
 * HUD layer that tints the whole screen in the overlay's colour while it lasts, fading out over
 * its last 20 ticks. Overlays 0 to 12 each have their own tint; 8 is the Coniferon vines, 1 and 2
 * the Penumbra summons, 5 the Barathos cave mobs.
 */
package hu.belnevik.aoa;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.event.TickEvent;

/** Full-screen combat overlays sent by the server. */
public final class AoaCombatOverlays {
    /** RGB tint of each overlay index. */
    private static final int[] TINTS = {
        0x8A0303, 0x3B0A45, 0x101010, 0x2E5E1E, 0x6B4F1D, 0x4A6D8C, 0xC8C8C8,
        0x6E1A1A, 0x1F4D16, 0xD9A520, 0x24345E, 0x7A2E7A, 0x0E3B3B};
    /** Highest opacity of a tint, out of 255. */
    private static final int ALPHA = 0x80;
    private static final int FADE_TICKS = 20;
    /** Ticks each overlay still shows. */
    private static final int[] REMAINING = new int[TINTS.length];
    private static boolean installed;

    public static void install() {
        if (installed) return;
        installed = true;
        // A new packet for an overlay already showing replaces its remaining time.
        AoaWire.clientOverlayReceiver(overlay -> REMAINING[overlay.screen()] = overlay.duration());
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
            for (int i = 0; i < REMAINING.length; i++) if (REMAINING[i] > 0) REMAINING[i]--;
        });
        AddGuiOverlayLayersEvent.BUS.addListener(event -> event.getLayeredDraw().add(
            AoaLegacy.id("combat_overlays"), (graphics, delta) -> draw(graphics)));
    }

    /** Ticks the overlay still shows; 0 when it is off. */
    public static int remaining(int screen) {
        return REMAINING[screen];
    }

    private static void draw(GuiGraphicsExtractor graphics) {
        if (Minecraft.getInstance().player == null) return;
        for (int i = 0; i < REMAINING.length; i++) {
            if (REMAINING[i] <= 0) continue;
            int alpha = ALPHA * Math.min(REMAINING[i], FADE_TICKS) / FADE_TICKS;
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), alpha << 24 | TINTS[i]);
        }
    }

    private AoaCombatOverlays() {}
}
