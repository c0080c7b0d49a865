/*
 * Wraps two static NativeStatueDisruptions helpers, lightning and finishSpawn, so each runs with a
 * RiskOriginContext scope open for the given level. Their arguments are passed through unchanged.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.abyssal.forge.NativeStatueDisruptions;
import hu.belnevik.structureauthority.RiskOriginContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = NativeStatueDisruptions.class, remap = false)
public abstract class AbyssalRiskSources {
    @WrapMethod(method = "lightning")
    private static void authorityLightning(ServerLevel level, BlockPos position,
                                           Operation<Void> original) {
        // Anything triggered during the lightning call sees an active risk origin for this level
        // until the scope closes.
        try (RiskOriginContext.Scope ignored = RiskOriginContext.enter(level)) {
            original.call(level, position);
        }
    }

    @WrapMethod(method = "finishSpawn")
    private static void authoritySpawn(ServerLevel level, Mob mob, double x, double y,
                                       double z, Operation<Void> original) {
        // Any entity added to this level while the scope is open is tagged by the addFreshEntity
        // wrapper in AbyssalRiskTicks.
        try (RiskOriginContext.Scope ignored = RiskOriginContext.enter(level)) {
            original.call(level, mob, x, y, z);
        }
    }
}
