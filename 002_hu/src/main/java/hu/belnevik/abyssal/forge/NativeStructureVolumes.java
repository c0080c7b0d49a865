/*
 * Decides whether a block volume overlaps any structure during world generation, and answers
 * cautiously. protectedVolume visits every chunk column the box touches. In each one it checks the
 * structure starts stored there, then follows each structure reference back to the chunk that
 * holds its start. available() fetches chunks without forcing generation. Any chunk that is
 * missing or not far enough along counts as protected rather than free.
 */
package hu.belnevik.abyssal.forge;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashSet;
import java.util.Map;

import net.minecraft.ReportedException;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class NativeStructureVolumes {
    /**
     * Returns true as soon as any overlap or any doubt is found; false only when every touched
     * chunk and every referenced start was checked and none intersect.
     */
    public static boolean protectedVolume(WorldGenLevel world, BoundingBox volume) {
        // Neighbouring chunks often reference the same start, so each (structure, start chunk)
        // pair is resolved only once per call.
        HashSet<Reference> checkedReferences = new HashSet<>();
        // floorDiv keeps negative coordinates in the right chunk: minX -1 gives chunk -1, where
        // integer division would give 0.
        for (int chunkX = Math.floorDiv(volume.minX(), 16); chunkX <= Math.floorDiv(volume.maxX(), 16); chunkX++) {
            for (int chunkZ = Math.floorDiv(volume.minZ(), 16); chunkZ <= Math.floorDiv(volume.maxZ(), 16); chunkZ++) {
                ChunkAccess referenceChunk = available(world, chunkX, chunkZ, ChunkStatus.STRUCTURE_REFERENCES);
                // An unavailable reference chunk means its structures are unknown, so the volume
                // is treated as protected.
                if (referenceChunk == null) return true;
                for (StructureStart start : referenceChunk.getAllStarts().values()) {
                    if (start.isValid() && start.getBoundingBox().intersects(volume)) return true;
                }
                for (Map.Entry<Structure, LongSet> entry : referenceChunk.getAllReferences().entrySet()) {
                    for (long packed : entry.getValue()) {
                        // add returns false for a pair already seen, which skips the repeated
                        // lookup.
                        if (!checkedReferences.add(new Reference(entry.getKey(), packed))) continue;
                        ChunkPos start = ChunkPos.unpack(packed);
                        ChunkAccess startChunk = available(world, start.x(), start.z(), ChunkStatus.STRUCTURE_STARTS);
                        if (startChunk == null) return true;
                        StructureStart structure = startChunk.getStartForStructure(entry.getKey());
                        // A reference whose start is missing or invalid cannot be ruled out, so it
                        // also counts as protected.
                        if (structure == null || !structure.isValid()) return true;
                        if (structure.getBoundingBox().intersects(volume)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the chunk only if it exists and has reached minimumStatus, otherwise null. Inside a
     * WorldGenRegion it asks for EMPTY status without loading and compares the persisted status
     * itself. The region's "unavailable" failure, recognised by its exact message, becomes null;
     * any other failure is rethrown.
     */
    private static ChunkAccess available(WorldGenLevel world, int x, int z, ChunkStatus minimumStatus) {
        if (world instanceof WorldGenRegion) {
            if (!world.hasChunk(x, z)) return null;
            ChunkAccess chunk;
            try {
                chunk = world.getChunk(x, z, ChunkStatus.EMPTY, false);
            } catch (ReportedException unavailable) {
                if (unavailable.getCause() instanceof IllegalStateException cause && "Requested chunk unavailable during world generation".equals(cause.getMessage())) {
                    return null;
                }
                throw unavailable;
            }
            return chunk != null && chunk.getPersistedStatus().isOrAfter(minimumStatus) ? chunk : null;
        }
        // Outside a region, the call with load=false is left to report a chunk below the status as
        // null.
        return world.getChunk(x, z, minimumStatus, false);
    }

    /**
     * Record equality over both fields is what lets the HashSet above deduplicate references.
     */
    private record Reference(Structure structure, long chunk) {}

    private NativeStructureVolumes() {}
}
