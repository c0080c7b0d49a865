/*
 * Mixin accessor that exposes FoodData's exhaustionLevel field through a getter and a setter bound
 * to that field name.
 */
package hu.belnevik.appleskin.mixin;

import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accessor for the exhaustion level of FoodData. */
@Mixin(FoodData.class)
public interface FoodDataAccess {

	@Accessor("exhaustionLevel")
	float appleskin$getExhaustion();

	@Accessor("exhaustionLevel")
	void appleskin$setExhaustion(float exhaustionLevel);
}
