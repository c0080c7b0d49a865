// Stand-in for Minecraft's Consumables: ready-made consumable builders (food and drink).
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemUseAnimation;

public final class Consumables {
    private Consumables() {}

    /**
     * Unlike Minecraft's, these builders set no eating or drinking sound.
     */
    public static Consumable.Builder defaultFood() { return Consumable.builder().consumeSeconds(1.6F).animation(ItemUseAnimation.EAT); }

    public static Consumable.Builder defaultDrink() {
        return Consumable.builder().consumeSeconds(1.6F).animation(ItemUseAnimation.DRINK).hasConsumeParticles(false);
    }
    public static final Consumable DEFAULT_DRINK = defaultDrink().build();
    public static final Consumable DEFAULT_FOOD = defaultFood().build();
    public static final Consumable MILK_BUCKET = defaultDrink().onConsume(net.minecraft.world.item.consume_effects.ClearAllStatusEffectsConsumeEffect.INSTANCE).build();
}
