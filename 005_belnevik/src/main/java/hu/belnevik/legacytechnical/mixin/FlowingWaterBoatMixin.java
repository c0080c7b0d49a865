/*
 * At the end of every boat tick, adds an upward velocity when the boat's status is
 * UNDER_FLOWING_WATER, reading the private status field as it stands after that tick.
 */
package hu.belnevik.legacytechnical.mixin;

import hu.belnevik.legacytechnical.TechnicalPolicy;

import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Gives boats submerged in flowing water an upward buoyancy push each tick.
@Mixin(AbstractBoat.class)
public abstract class FlowingWaterBoatMixin {
    @Shadow private AbstractBoat.Status status;

    @Inject(method = "tick", at = @At("TAIL"), require = 1)
    private void legacy$positiveFlowingBuoyancy(CallbackInfo callback) {
        if (status == AbstractBoat.Status.UNDER_FLOWING_WATER) {
            AbstractBoat boat = (AbstractBoat)(Object) this;
            // The push is the policy's underwaterBoatBuoyancy plus 7.0E-4; with a buoyancy of 0.01
            // the boat gains 0.0107 of upward motion per tick.
            boat.setDeltaMovement(boat.getDeltaMovement().add(0.0D, TechnicalPolicy.get().underwaterBoatBuoyancy() + 7.0E-4D, 0.0D));
        }
    }
}
