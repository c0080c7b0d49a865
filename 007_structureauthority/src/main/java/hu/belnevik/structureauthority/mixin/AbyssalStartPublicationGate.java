/*
 * Controls when abyssalcraft:aby_stronghold places its pieces into a chunk from a thread other
 * than the server thread. Other structures, a structure with no registry key, and calls on the
 * server thread run unchanged. Off-thread, placement proceeds only into a WorldGenRegion whose
 * target chunk is present, whose box spans exactly that chunk's block columns, and whose chunk is
 * still a proto chunk. It then runs under the server's PublicationGate monitor, and only if
 * StructureAuthority.beforeNativeWrite allows it.
 */
package hu.belnevik.structureauthority.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import hu.belnevik.structureauthority.PublicationGate;
import hu.belnevik.structureauthority.StructureAuthority;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(StructureStart.class)
public abstract class AbyssalStartPublicationGate {
    @WrapMethod(method = "placeInChunk(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/world/level/StructureManager;"
            + "Lnet/minecraft/world/level/chunk/ChunkGenerator;Lnet/minecraft/util/RandomSource;"
            + "Lnet/minecraft/world/level/levelgen/structure/BoundingBox;Lnet/minecraft/world/level/ChunkPos;)V")
    private void authorityAbyssalPublication(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, Operation<Void> original) {
        var self = (StructureStart) (Object) this;
        var server = level.getLevel();
        // getKey can yield null for an unregistered structure, and that case takes the unchanged
        // path below.
        var id = server.registryAccess().lookupOrThrow(Registries.STRUCTURE).getKey(self.getStructure());
        if (id == null || !id.toString().equals("abyssalcraft:aby_stronghold") || server.getServer().isSameThread()) {
            original.call(level, structures, generator, random, chunkBox, chunkPos);
            return;
        }
        if (!(level instanceof WorldGenRegion) || !level.hasChunk(chunkPos.x(), chunkPos.z())) return;
        // A box covering only part of the chunk is skipped entirely. For chunk x=2 the columns
        // must be exactly 32..47, so a box of 32..40 writes nothing.
        if (chunkBox.minX() != chunkPos.getMinBlockX() || chunkBox.maxX() != chunkPos.getMaxBlockX()
                || chunkBox.minZ() != chunkPos.getMinBlockZ() || chunkBox.maxZ() != chunkPos.getMaxBlockZ()) return;
        // Only write into chunks that are still proto chunks.
        if (!(level.getChunk(chunkPos.x(), chunkPos.z(), ChunkStatus.EMPTY, false) instanceof ProtoChunk)) return;
        // Holding the monitor keeps the beforeNativeWrite check and the write together with
        // respect to any other code synchronizing on the same monitor.
        synchronized (PublicationGate.monitor(server.getServer())) {
            if (StructureAuthority.beforeNativeWrite(level, self))
                original.call(level, structures, generator, random, chunkBox, chunkPos);
        }
    }
}
