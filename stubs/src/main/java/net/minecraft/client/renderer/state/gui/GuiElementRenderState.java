// Stand-in for Minecraft's GuiElementRenderState: one queued GUI draw.
package net.minecraft.client.renderer.state.gui;

public interface GuiElementRenderState {
    net.minecraft.client.gui.navigation.ScreenRectangle bounds();
}
