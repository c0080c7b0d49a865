/*
 * Brackets each region-file chunk write with FreshOriginContinuations calls, limited to the
 * overworld's chunk storage. startWrite runs before anything is written; finishWrite runs right
 * after the first DataOutputStream close inside write. Both receive the same folder, position and
 * tag, so they describe the same write.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.runium.FreshOriginContinuations;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RegionFileStorage.class)
public abstract class RuniumFreshRegionWrites {
    @Shadow @Final private RegionStorageInfo info;
    @Shadow @Final private Path folder;

    @Inject(method = "write", at = @At("HEAD"), require = 1, remap = false)
    private void runiumStartWrite(
            ChunkPos position,
            CompoundTag data,
            CallbackInfo callback
    ) {
        // The type check skips the other storages of this dimension that also use this class, so
        // only chunk data is tracked.
        if (info.dimension() == Level.OVERWORLD && "chunk".equals(info.type())) {
            FreshOriginContinuations.startWrite(
                    folder.toAbsolutePath().normalize(),
                    position,
                    data
            );
        }
    }

    /**
     * If write leaves before that first close, for example by throwing, finishWrite is not called
     * for a write that was already started.
     */
    @Inject(
            method = "write",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/io/DataOutputStream;close()V",
                    ordinal = 0,
                    shift = At.Shift.AFTER
            ),
            require = 1,
            remap = false
    )
    private void runiumCommitWrite(
            ChunkPos position,
            CompoundTag data,
            CallbackInfo callback
    ) {
        if (info.dimension() == Level.OVERWORLD && "chunk".equals(info.type())) {
            FreshOriginContinuations.finishWrite(
                    folder.toAbsolutePath().normalize(),
                    position,
                    data
            );
        }
    }
}
