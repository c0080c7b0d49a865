// Stand-in for Minecraft's Consumable component: how an item is eaten or drunk and what that does.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;

public record Consumable(float consumeSeconds, ItemUseAnimation animation, boolean hasConsumeParticles, List<ConsumeEffect> onConsumeEffects) {
    public static Builder builder() { return new Builder(); }

    public int consumeTicks() { return (int) (consumeSeconds * 20.0F); }

    /** Food with nutrition can only be eaten when hungry, unless it is always edible. */
    public boolean canConsume(LivingEntity entity, ItemStack stack) {
        var food = stack.get(net.minecraft.core.component.DataComponents.FOOD);
        return food == null || food.canAlwaysEat() || !(entity instanceof net.minecraft.world.entity.player.Player player) || player.getFoodData().getFoodLevel() < 20;
    }

    /** Starts eating or drinking the stack (finished by onConsume when the use completes). */
    public net.minecraft.world.InteractionResult startConsuming(LivingEntity entity, ItemStack stack, net.minecraft.world.InteractionHand hand) {
        if (!canConsume(entity, stack)) return net.minecraft.world.InteractionResult.FAIL;
        if (consumeTicks() > 0) entity.startUsingItem(hand);
        else onConsume(entity.level(), entity, stack);
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    /** Eating or drinking is done: the food feeds a player, the consume effects apply, one item is used up. */
    public ItemStack onConsume(net.minecraft.world.level.Level level, LivingEntity entity, ItemStack stack) {
        var food = stack.get(net.minecraft.core.component.DataComponents.FOOD);
        if (food != null && entity instanceof net.minecraft.world.entity.player.Player player) player.getFoodData().eat(food);
        if (!level.isClientSide()) for (ConsumeEffect effect : onConsumeEffects) effect.apply(level, stack, entity);
        stack.consume(1, entity);
        return stack;
    }

    public static final class Builder {
        private float consumeSeconds = 1.6F;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        private boolean hasConsumeParticles = true;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) { consumeSeconds = seconds; return this; }

        public Builder animation(ItemUseAnimation animation) { this.animation = animation; return this; }

        public Builder hasConsumeParticles(boolean particles) { hasConsumeParticles = particles; return this; }

        public Builder onConsume(ConsumeEffect effect) { effects.add(effect); return this; }

        public Consumable build() { return new Consumable(consumeSeconds, animation, hasConsumeParticles, List.copyOf(effects)); }
    }
}
