/*
 * Wraps four ServerLevel hooks. Block ticks that AbyssalTerrainRisk flags through fireTick, and
 * the ticks of risk actors whether riding or not, run inside a risk-origin scope for this level;
 * all other ticks run directly. The scopes opened here are what addFreshEntity checks, so entities
 * created during those ticks receive the persistent risk-origin flag.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.AbyssalTerrainRisk;
import hu.belnevik.structureauthority.RiskOriginContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;

// Risky block ticks and ticks of abyssal risk actors run inside a risk-origin scope;
// entities added within such a scope, or that are actors themselves, are tagged.
@Mixin(ServerLevel.class)
public abstract class AbyssalRiskTicks {
    @WrapMethod(method = "tickBlock")
    private void authorityFireTick(BlockPos pos, Block block,
                                   Operation<Void> original) {
        final ServerLevel level = (ServerLevel) (Object) this;
        // fireTick decides per position. Ticks it does not flag run with no scope.
        if (!AbyssalTerrainRisk.fireTick(level, pos)) {
            original.call(pos, block);
            return;
        }
        try (RiskOriginContext.Scope ignored =
                     RiskOriginContext.enter(level)) {
            original.call(pos, block);
        }
    }

    @WrapMethod(method = "tickNonPassenger")
    private void authorityEntityTick(Entity entity, Operation<Void> original) {
        // Actor ticks get a scope, so explosions or entities they cause are handled as risk-origin
        // effects by the other wrappers.
        if (!AbyssalTerrainRisk.actor(entity)) {
            original.call(entity);
            return;
        }
        try (RiskOriginContext.Scope ignored =
                     RiskOriginContext.enter(this)) {
            original.call(entity);
        }
    }

    @WrapMethod(method = "tickPassenger")
    private void authorityPassengerTick(Entity vehicle, Entity passenger,
                                        Operation<Void> original) {
        // Only the passenger is checked. An actor riding an ordinary vehicle gets a scope, but an
        // ordinary passenger on an actor vehicle does not.
        if (!AbyssalTerrainRisk.actor(passenger)) {
            original.call(vehicle, passenger);
            return;
        }
        try (RiskOriginContext.Scope ignored =
                     RiskOriginContext.enter(this)) {
            original.call(vehicle, passenger);
        }
    }

    @WrapMethod(method = "addFreshEntity")
    private boolean authorityDescendant(Entity entity,
                                        Operation<Boolean> original) {
        // There are two routes to the tag: being added while any risk-origin scope is active for
        // this level, such as during an actor tick above, or being an actor itself.
        if (RiskOriginContext.active(this) ||
                AbyssalTerrainRisk.actor(entity)) {
            // The flag is set before the original call, so it is present whether or not the add
            // succeeds. This wrapper only ever sets it to true and never clears it.
            entity.getPersistentData().putBoolean(
                    "structureauthority.abyssal_risk_origin", true);
        }
        return original.call(entity);
    }
}
