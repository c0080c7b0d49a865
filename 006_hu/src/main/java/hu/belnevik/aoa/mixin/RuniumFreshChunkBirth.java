/*
 * Hooks two return points in ChunkMap's chunk loading and passes this map's level along.
 * runiumParsed reports a stored tag together with the data parsed from it to
 * FreshOriginContinuations. runiumBorn reports the resulting chunk to FreshRuniumOrigin: a chunk
 * with no stored data is treated as newly born, and any other chunk resumes from its stored data.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.runium.FreshOriginContinuations;
import hu.belnevik.aoa.runium.FreshRuniumOrigin;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChunkMap.class)
public abstract class RuniumFreshChunkBirth {
    @Shadow @Final private ServerLevel level;

    /**
     * require = 2 demands that at least two return points are hooked, so every way out of the
     * target reports its chunk.
     */
    @Inject(method = "lambda$scheduleChunkLoad$3", at = @At("RETURN"),
            require = 2,
            remap = false)
    private void runiumBorn(
            ChunkPos position,
            Optional<SerializableChunkData> data,
            CallbackInfoReturnable<ChunkAccess> callback
    ) {
        ChunkAccess chunk = callback.getReturnValue();
        // Empty data means nothing was stored for this position, so the chunk counts as new.
        if (data.isEmpty()) {
            FreshRuniumOrigin.born(level, chunk);
            return;
        }
        FreshRuniumOrigin.resume(level, position, data.get(), chunk);
    }

    @Inject(method = "lambda$scheduleChunkLoad$1", at = @At("RETURN"),
            require = 1,
            remap = false)
    private void runiumParsed(
            ChunkPos position,
            CompoundTag tag,
            CallbackInfoReturnable<SerializableChunkData> callback
    ) {
        FreshOriginContinuations.parsed(
                level,
                position,
                tag,
                callback.getReturnValue()
        );
    }
}
