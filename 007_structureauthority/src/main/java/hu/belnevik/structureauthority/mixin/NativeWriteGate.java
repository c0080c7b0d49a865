/*
 * Lets StructureAuthority.beforeNativeWrite veto every StructureStart.placeInChunk call, for all
 * structures alike. A false result cancels the call, so that start writes nothing into that chunk.
 */
package hu.belnevik.structureauthority.mixin;

import hu.belnevik.structureauthority.StructureAuthority;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureStart.class)
public abstract class NativeWriteGate {
    // Cancels the placement before any block of the chunk is written.
    @Inject(method = "placeInChunk", at = @At("HEAD"), cancellable = true)
    private void authorityBeforeNativeWrite(WorldGenLevel chunkLevel, StructureManager structures,
            ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos,
            CallbackInfo callback) {
        // The check receives the chunk's world-gen level and this start. A true result lets the
        // placement continue with its original arguments.
        if (!StructureAuthority.beforeNativeWrite(chunkLevel, (StructureStart) (Object) this))
            callback.cancel();
    }
}
