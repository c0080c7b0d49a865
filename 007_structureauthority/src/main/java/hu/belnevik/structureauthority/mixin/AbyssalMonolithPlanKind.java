/*
 * Tags every write plan returned by NativeShoggothMonolith.plan as MONOLITH. AbyssalPlanSafety
 * then reserves the plan's bounds under the monolith claimant before writing, rather than
 * admitting the plan as a terrain-risk mutation.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.abyssal.forge.NativeShoggothMonolith;
import hu.belnevik.abyssal.forge.NativeShoggothWritePlan;
import hu.belnevik.structureauthority.AbyssalPlanKind;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NativeShoggothMonolith.class, remap = false)
public abstract class AbyssalMonolithPlanKind {
    /**
     * The plan arguments are ignored here. Only the returned plan is relabelled, which overwrites
     * its default MUTATION kind.
     */
    @Inject(method = "plan", at = @At("RETURN"))
    private static void authorityKind(BlockPos origin, int pattern, int analyzers,
                                      Direction face,
                                      CallbackInfoReturnable<NativeShoggothWritePlan> cir) {
        ((AbyssalPlanKind) (Object) cir.getReturnValue()).authority$kind(AbyssalPlanKind.Kind.MONOLITH);
    }
}
