/*
 * Routes every WorldGenRegion.setBlock through FutureFeatureScope.atomicWrite for the region's
 * server level. When a feature scope is active and the write comes from another thread, two extra
 * checks can refuse it first. A refused write returns false without calling the original.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.FutureFeatureScope;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkType;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(WorldGenRegion.class)
public abstract class FutureRegionWrites {
    @WrapMethod(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z")
    private boolean authorityFutureRegionWrite(BlockPos pos, BlockState state, int flags, int expected,
            Operation<Boolean> original) {
        WorldGenRegion region = (WorldGenRegion) (Object) this;
        ServerLevel level = region.getLevel();
        if (FutureFeatureScope.active(level) && !level.getServer().isSameThread()) {
            // Off-thread scoped writes only go into chunks whose persisted status is still a proto chunk.
            if (region.getChunk(pos).getPersistedStatus().getChunkType() != ChunkType.PROTOCHUNK) return false;
            // Off-thread scoped writes never place block entities.
            if (state.hasBlockEntity()) return false;
        }
        // The original runs inside atomicWrite with its arguments unchanged, and atomicWrite
        // receives the target position along with the write.
        return FutureFeatureScope.atomicWrite(level, pos, () -> original.call(pos, state, flags, expected));
    }
}
