// Stand-in for Minecraft's ItemModelResolver: resolves the model an item stack is drawn with.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    /**
     * Only a copy of the stack and the context is kept, with no model resolved; Minecraft's
     * resolver fills the state with the item model's layers instead.
     */
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        state.set(stack.copy(), context);
    }

    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, net.minecraft.world.entity.Entity entity) {
        state.set(stack.copy(), context);
    }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, net.minecraft.world.level.Level level, LivingEntity entity, int seed) {
        state.set(stack.copy(), context);
    }
}
