/*
 * Wraps ServerExplosion.explode. Explosions inside an active risk-origin scope, or whose direct
 * source entity is an abyssal risk actor, only go off after their blast box is admitted as terrain
 * risk, and they then run inside a risk-origin scope. All other explosions run untouched.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.AbyssalTerrainRisk;
import hu.belnevik.structureauthority.RiskBlastEnvelope;
import hu.belnevik.structureauthority.RiskOriginContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerExplosion.class)
public abstract class AbyssalRiskExplosion {
    @WrapMethod(method = "explode")
    private int authorityExplosion(Operation<Integer> original) {
        final ServerExplosion explosion = (ServerExplosion) (Object) this;
        final ServerLevel level = explosion.level();
        if (!RiskOriginContext.active(level) && !AbyssalTerrainRisk.actor(explosion.getDirectSourceEntity()))
            return original.call();

        try {
            final BlockPos center = BlockPos.containing(explosion.center());
            // The box is built by RiskBlastEnvelope from the block containing the centre and the
            // explosion radius. If the box is refused, or if building it throws either caught
            // exception, the explosion is cancelled and explode returns 0.
            if (!AbyssalTerrainRisk.admit(level, RiskBlastEnvelope.box(center, explosion.radius())))
                return 0;
        } catch (IllegalArgumentException | ArithmeticException bounds) {
            return 0;
        }
        // Entering the scope here means that block changes and spawns done by the explosion see an
        // active risk origin for this level.
        try (RiskOriginContext.Scope ignored = RiskOriginContext.enter(level)) {
            return original.call();
        }
    }
}
