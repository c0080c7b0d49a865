// Stand-in for Minecraft's FlowerBlock: a plant with the effect its suspicious stew gives.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public class FlowerBlock extends VegetationBlock {
    private final Holder<MobEffect> effect;
    private final float seconds;

    public FlowerBlock(Holder<MobEffect> effect, float seconds, Properties properties) {
        super(properties);
        this.effect = effect;
        this.seconds = seconds;
    }

    public Holder<MobEffect> getSuspiciousEffect() { return effect; }

    public float getEffectSeconds() { return seconds; }
}
