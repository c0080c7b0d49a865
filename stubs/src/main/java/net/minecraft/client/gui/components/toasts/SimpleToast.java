// Part of the toast stand-ins: a toast with a title that shows for a display time, then hides.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Turns its wanted visibility to HIDE once fully visible for displayTime milliseconds, and draws
 * only a background sprite and the title.
 */
abstract class SimpleToast implements Toast {
    private final Identifier background;
    private final Component title;
    private final long displayTime;
    private Visibility wanted = Visibility.SHOW;

    SimpleToast(String background, Component title, long displayTime) {
        this.background = Identifier.withDefaultNamespace("toast/" + background);
        this.title = title;
        this.displayTime = displayTime;
    }

    public Component getTitle() { return title; }

    @Override
    public Visibility getWantedVisibility() { return wanted; }

    @Override
    public void update(ToastManager manager, long fullyVisibleFor) {
        wanted = fullyVisibleFor >= displayTime ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleFor) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, background, 0, 0, width(), height(), 0xffffffff);
        graphics.text(font, title, 30, 7, 0xff500050);
    }
}
