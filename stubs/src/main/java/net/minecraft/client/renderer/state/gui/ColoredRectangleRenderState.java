// Stand-in for Minecraft's ColoredRectangleRenderState: a queued solid or gradient rectangle (corners, colours, pose, bounds).
package net.minecraft.client.renderer.state.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2fc;

public record ColoredRectangleRenderState(RenderPipeline pipeline, Matrix3x2fc pose, int x0, int y0, int x1, int y1,
                                          int col1, int col2, ScreenRectangle bounds) implements GuiElementRenderState {}
