/*
 * Beneficial effect that, while active, resets the entity's fall distance to zero on every tick so
 * falls never build up distance; returning true from applyEffectTick keeps the effect running.
 */
package hu.belnevik.futurepreservation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public final class LegacySlowFall extends MobEffect {
	public LegacySlowFall() {
		super(MobEffectCategory.BENEFICIAL, -1);
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return true;
	}

	@Override
	public boolean applyEffectTick(ServerLevel level, LivingEntity livingEntity, int amplifier) {
		livingEntity.fallDistance = 0.0;
		return true;
	}
}
