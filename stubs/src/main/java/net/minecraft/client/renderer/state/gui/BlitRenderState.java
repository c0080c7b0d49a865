// Stand-in for Minecraft's BlitRenderState: a queued textured quad (corners, UVs, colour, pipeline, bounds).
package net.minecraft.client.renderer.state.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.gui.navigation.ScreenRectangle;

public record BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, int x0, int y0, int x1, int y1,
                              float u0, float u1, float v0, float v1, int color, ScreenRectangle bounds) implements GuiElementRenderState {
}
