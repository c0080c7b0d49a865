// Stand-in for Minecraft's ItemStackRenderState: an item's resolved model for drawing (the stack is kept;
// nothing is drawn).
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    private ItemDisplayContext context = ItemDisplayContext.NONE;

    public void set(ItemStack stack, ItemDisplayContext context) {
        this.stack = stack;
        this.context = context;
    }

    public ItemStack stack() { return stack; }

    public boolean isEmpty() { return stack.isEmpty(); }

    public void clear() { set(ItemStack.EMPTY, ItemDisplayContext.NONE); }

    public void submit(PoseStack pose, SubmitNodeCollector nodes, int light, int overlay, int outlineColor) {}
}
