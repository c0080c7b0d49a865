/*
 * Follows a chunk's save path through SerializableChunkData. After copyOf snapshots a live chunk,
 * and again after write turns that data into a tag, each result goes to FreshOriginContinuations,
 * keyed by the same data object.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.runium.FreshOriginContinuations;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SerializableChunkData.class)
public abstract class RuniumFreshPartialSerialization {
    @Inject(method = "copyOf", at = @At("RETURN"), require = 1,
            remap = false)
    private static void runiumSnapshot(
            ServerLevel level,
            ChunkAccess source,
            CallbackInfoReturnable<SerializableChunkData> callback
    ) {
        FreshOriginContinuations.snapshot(level, source, callback.getReturnValue());
    }

    @Inject(method = "write", at = @At("RETURN"), require = 1,
            remap = false)
    private void runiumSerialize(CallbackInfoReturnable<CompoundTag> callback) {
        // The data object is passed along with the tag so this call can be matched to the earlier
        // snapshot of the same object.
        FreshOriginContinuations.serialized(
                (SerializableChunkData) (Object) this,
                callback.getReturnValue()
        );
    }
}
