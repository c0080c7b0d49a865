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

    /** The particle material of one of the model's layers; the stand-in resolves no model layers, so none (null). */
    public net.minecraft.client.resources.model.sprite.Material.Baked pickParticleMaterial(net.minecraft.util.RandomSource random) { return null; }

    /** The box the model's layers cover (empty: the stand-in resolves no model layers). */
    public net.minecraft.world.phys.AABB getModelBoundingBox() { return new net.minecraft.world.phys.AABB(0, 0, 0, 0, 0, 0); }
}
