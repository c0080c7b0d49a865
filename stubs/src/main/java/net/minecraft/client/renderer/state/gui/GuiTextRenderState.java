// Stand-in for Minecraft's GuiTextRenderState: a queued piece of text with its colour and position.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public final class GuiTextRenderState implements GuiElementRenderState {
    private final net.minecraft.util.FormattedCharSequence text;
    private final int color;
    private final int x;
    private final int y;

    public GuiTextRenderState(net.minecraft.util.FormattedCharSequence text, int x, int y, int color) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public net.minecraft.util.FormattedCharSequence text() { return text; }

    /**
     * Width is always 0 here; Minecraft's bounds cover the laid-out text.
     */
    @Override public ScreenRectangle bounds() { return new ScreenRectangle(x, y, 0, 9); }
}
