// Stand-in for Minecraft's ClearAllStatusEffectsConsumeEffect: milk's effect, clearing every mob effect of the consumer.
package net.minecraft.world.item.consume_effects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ClearAllStatusEffectsConsumeEffect() implements ConsumeEffect {
    public static final ClearAllStatusEffectsConsumeEffect INSTANCE = new ClearAllStatusEffectsConsumeEffect();

    @Override public boolean apply(Level level, ItemStack stack, LivingEntity consumer) { return consumer.removeAllEffects(); }
}
