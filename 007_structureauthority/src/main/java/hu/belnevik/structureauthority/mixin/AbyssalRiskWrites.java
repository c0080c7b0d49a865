/*
 * Wraps server-side block placement and destruction on Level so that writes made inside an active
 * risk-origin context must pass AbyssalTerrainRisk admission, and fire placements must also be
 * marked by RiskFireOrigins. Every server setBlock is funnelled through
 * FutureFeatureScope.atomicWrite. When either a feature scope or a risk-origin context is active
 * and the call comes from another thread, the write is refused outright. Non-server levels always
 * call the original unchanged.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.AbyssalTerrainRisk;
import hu.belnevik.structureauthority.FutureFeatureScope;
import hu.belnevik.structureauthority.RiskFireOrigins;
import hu.belnevik.structureauthority.RiskOriginContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Level.class)
public abstract class AbyssalRiskWrites {
    @WrapMethod(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z")
    private boolean authoritySet(BlockPos pos, BlockState state, int flags, int expectedMaxUpdateDepth,
            Operation<Boolean> original) {
        if (!((Object) this instanceof ServerLevel level)) return original.call(pos, state, flags,
                expectedMaxUpdateDepth);
        // Returning false reports the block as not placed, and the original is never called for
        // these off-thread writes.
        if (!level.getServer().isSameThread() && (FutureFeatureScope.active(level) || RiskOriginContext.active(level)))
            return false;
        return FutureFeatureScope.atomicWrite(level, pos, () -> {
            if (RiskOriginContext.active(level)) {
                if (!AbyssalTerrainRisk.admit(level, pos)) return false;
                // A fire state is written only after its origin has been marked; if marking fails,
                // nothing is placed.
                if (AbyssalTerrainRisk.fire(state) && !RiskFireOrigins.mark(level, pos)) return false;
            }
            boolean placed = original.call(pos, state, flags, expectedMaxUpdateDepth);
            // On the server thread, a position that holds no fire after the write loses its
            // fire-origin record, whatever the write reported.
            if (level.getServer().isSameThread() && !AbyssalTerrainRisk.fire(level.getBlockState(pos)))
                RiskFireOrigins.removeIfLoaded(level, pos);
            return placed;
        });
    }

    @WrapMethod(method = "destroyBlock(Lnet/minecraft/core/BlockPos;ZLnet/minecraft/world/entity/Entity;I)Z")
    private boolean authorityDestroy(BlockPos pos, boolean dropBlock, Entity entity, int recursion,
            Operation<Boolean> original) {
        // Destruction is gated only by admission: non-server levels and calls outside a
        // risk-origin context go straight to the original.
        if ((Object) this instanceof ServerLevel level && RiskOriginContext.active(level)
                && !AbyssalTerrainRisk.admit(level, pos)) return false;
        return original.call(pos, dropBlock, entity, recursion);
    }
}
