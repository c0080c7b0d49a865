// Stand-in for Minecraft's GuiItemRenderState: a queued item drawn in the GUI, at its screen position.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.world.item.ItemStack;

public record GuiItemRenderState(ItemStack stack, int x, int y) {}
