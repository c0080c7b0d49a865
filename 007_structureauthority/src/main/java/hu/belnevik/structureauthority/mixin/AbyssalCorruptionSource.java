/*
 * Wraps NativeAnimalCorruption.apply so that its whole body runs with a RiskOriginContext scope
 * open for the given level. The level, origin and player list are passed through unchanged.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.abyssal.forge.NativeAnimalCorruption;
import hu.belnevik.structureauthority.RiskOriginContext;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

// Runs Abyssal's animal corruption inside an abyssal risk-origin scope.
@Mixin(value = NativeAnimalCorruption.class, remap = false)
public abstract class AbyssalCorruptionSource {
    @WrapMethod(method = "apply")
    private static void authoritySource(ServerLevel level, BlockPos origin,
                                        List<Player> players,
                                        Operation<Void> original) {
        // try-with-resources closes the scope whether the wrapped call returns normally or throws,
        // so the context never outlives this call.
        try (RiskOriginContext.Scope ignored = RiskOriginContext.enter(level)) {
            original.call(level, origin, players);
        }
    }
}
