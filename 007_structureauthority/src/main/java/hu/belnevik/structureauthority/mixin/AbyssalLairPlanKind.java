/*
 * Tags every write plan returned by NativeShoggothLairFeature.plan as LAIR. AbyssalPlanSafety then
 * reserves the plan's bounds under the lair claimant instead of admitting it as a terrain-risk
 * mutation.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.abyssal.forge.NativeShoggothLairFeature;
import hu.belnevik.abyssal.forge.NativeShoggothWritePlan;
import hu.belnevik.structureauthority.AbyssalPlanKind;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NativeShoggothLairFeature.class, remap = false)
public abstract class AbyssalLairPlanKind {
    /**
     * Runs at each return point of plan. The cast works because AbyssalPlanSafety mixes
     * AbyssalPlanKind into NativeShoggothWritePlan.
     */
    @Inject(method = "plan", at = @At("RETURN"))
    private static void authorityKind(int mask, BlockPos origin, RandomSource random,
                                      CallbackInfoReturnable<NativeShoggothWritePlan> cir) {
        ((AbyssalPlanKind) (Object) cir.getReturnValue()).authority$kind(AbyssalPlanKind.Kind.LAIR);
    }
}
