// Stand-in for the client's GUI state: the open screen, the toast manager, the HUD and chat, and
// the drawing of a frame (record-only, into a GuiGraphicsExtractor).
// setScreen builds the new screen at the window size (427x240, the GUI size of an 854x480 window).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

public class Gui {
    public static final int WIDTH = 427, HEIGHT = 240;
    private final Minecraft minecraft;
    private Screen screen;
    public ToastManager toastManager;
    public final Hud hud = new Hud();
    private final ChatListener chatListener = new ChatListener();
    /** The HUD layers; mods add theirs when the host posts AddGuiOverlayLayersEvent. */
    public final ForgeLayeredDraw layers = ForgeLayeredDraw.vanilla();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() { return screen; }

    public void setScreen(Screen next) {
        if (next != null) {
            // Forge's hook: listeners may replace the screen being opened or keep the current one.
            ScreenEvent.Opening opening = new ScreenEvent.Opening(screen, next);
            if (ScreenEvent.Opening.BUS.post(opening)) return;
            next = opening.getNewScreen();
        }
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(WIDTH, HEIGHT);
    }

    public ToastManager toastManager() {
        if (toastManager == null) toastManager = new ToastManager(minecraft, minecraft.options);
        return toastManager;
    }

    public ChatListener chatListener() { return chatListener; }

    /**
     * Draws one frame: the HUD layers (unless hidden), the F3 text (CustomizeGuiOverlayEvent.DebugText)
     * when shown, the open screen (between ScreenEvent.Render.Pre and Post) and the toasts.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta, int mouseX, int mouseY) {
        if (!hud.isHidden() && minecraft.player != null) layers.render(graphics, delta);
        if (minecraft.debugEntries.isOverlayVisible()) {
            CustomizeGuiOverlayEvent.DebugText text = new CustomizeGuiOverlayEvent.DebugText();
            CustomizeGuiOverlayEvent.DebugText.BUS.post(text);
            for (int i = 0; i < text.getRight().size(); i++)
                graphics.text(minecraft.font, text.getRight().get(i), WIDTH - 2 - minecraft.font.width(text.getRight().get(i)), 2 + i * 9, 0xffe0e0e0);
        }
        if (screen != null && !ScreenEvent.Render.Pre.BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY))) {
            screen.extractRenderState(graphics, mouseX, mouseY, delta.getGameTimeDeltaPartialTick(true));
            ScreenEvent.Render.Post.BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY));
        }
        toastManager().extractRenderState(graphics);
    }
}
