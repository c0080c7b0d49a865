/*
 * Food item that, after the inherited eating logic runs, gives an entity that was poisoned before
 * drinking a fresh one-tick poison effect, applied only on the server.
 */
package hu.belnevik.futurepreservation;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class LegacyHoneyBottle extends LegacyFoodItem {
	public LegacyHoneyBottle(Item.Properties properties) {
		super(properties, false);
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity livingEntity) {
		// Captured before delegating, so the check reflects the effects held before drinking
		// rather than after.
		boolean poisoned = livingEntity.hasEffect(MobEffects.POISON);
		ItemStack result = super.finishUsingItem(stack, level, livingEntity);
		// A poisoned entity gets a one-tick poison effect back after drinking
		if (!level.isClientSide() && poisoned) {
			livingEntity.addEffect(new MobEffectInstance(MobEffects.POISON, 1, 100, false, false));
		}
		return result;
	}
}
