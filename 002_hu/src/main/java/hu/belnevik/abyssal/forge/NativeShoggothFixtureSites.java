/*
 * Builds a report for a lair write plan without loading any chunk. It lists structure references
 * in the padded area that cannot be resolved, structure starts whose boxes touch that area, padded
 * chunks that are not loaded, and target positions that already hold a block entity. Alongside
 * these it records the three vetoes and the plan's own allowed verdict, so the report can be
 * checked against the real decision.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Runtime diagnosis for Shoggoth lair write plans.
 */
public final class NativeShoggothFixtureSites {

    /** Referenced chunks must already be generated; this diagnostic never probes or loads. */
    public static Map<String, Object> diagnose(ServerLevel level, NativeShoggothWritePlan plan) {
        // A LinkedHashMap keeps the report keys in insertion order.
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        BoundingBox bounds = plan.bounds();
        // Pads the write bounds by 8 blocks on every side. A write box from x=100 to x=120 becomes
        // a guard box from 92 to 128.
        BoundingBox box = new BoundingBox(bounds.minX() - 8, bounds.minY() - 8, bounds.minZ() - 8,
                bounds.maxX() + 8, bounds.maxY() + 8, bounds.maxZ() + 8);
        out.put("write_box", List.of(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ()));
        out.put("guard_box", List.of(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()));
        ArrayList<String> missing = new ArrayList<>();
        ArrayList<String> overlaps = new ArrayList<>();
        // floorDiv gives correct chunk indices for negative coordinates: x=-1 maps to chunk -1,
        // not 0.
        for (int x = Math.floorDiv(box.minX(), 16); x <= Math.floorDiv(box.maxX(), 16); x++) {
            for (int z = Math.floorDiv(box.minZ(), 16); z <= Math.floorDiv(box.maxZ(), 16); z++) {
                // With load set to false this returns null instead of generating the chunk, and
                // the chunk is then reported as missing.
                ChunkAccess chunk = level.getChunk(x, z, ChunkStatus.STRUCTURE_REFERENCES, false);
                if (chunk == null) { missing.add("reference chunk " + x + "," + z); continue; }
                for (var e : chunk.getAllReferences().entrySet()) {
                    for (var it = e.getValue().iterator(); it.hasNext();) {
                        long packed = it.nextLong();
                        // Each packed reference names the chunk holding a structure's start, which
                        // must be reached at STRUCTURE_STARTS status before its bounding box can
                        // be checked.
                        ChunkPos p = ChunkPos.unpack(packed);
                        ChunkAccess startChunk = level.getChunk(p.x(), p.z(), ChunkStatus.STRUCTURE_STARTS, false);
                        if (startChunk == null) { missing.add("start " + p + " type " + e.getKey()); continue; }
                        StructureStart start = startChunk.getStartForStructure(e.getKey());
                        if (start == null || !start.isValid()) { missing.add("invalid start " + p + " " + e.getKey()); continue; }
                        // Only starts whose boxes intersect the padded guard box count as
                        // overlaps. A structure referenced from several chunks is listed once per
                        // reference.
                        if (start.getBoundingBox().intersects(box)) overlaps.add(start.getBoundingBox().toString() + " " + e.getKey());
                    }
                }
            }
        }
        out.put("missing_references", missing);
        out.put("overlapping_starts", overlaps);
        // Walks the same chunk grid again, this time listing padded chunks that getChunkNow
        // reports as not currently loaded.
        out.put("unloaded_padded_chunks", IntStream.rangeClosed(Math.floorDiv(box.minX(), 16), Math.floorDiv(box.maxX(), 16)).boxed()
                .flatMap(x -> IntStream.rangeClosed(Math.floorDiv(box.minZ(), 16), Math.floorDiv(box.maxZ(), 16))
                        .mapToObj(z -> new ChunkPos(x, z)))
                .filter(p -> level.getChunkSource().getChunkNow(p.x(), p.z()) == null).map(ChunkPos::toString).toList());
        // Lists only plan positions whose current state has a block entity.
        out.put("destination_block_entities", plan.writes.keySet().stream()
                .filter(p -> level.getBlockState(p).hasBlockEntity()).map(BlockPos::toString).toList());
        out.put("native_structure_volume_veto", NativeStructureVolumes.protectedVolume(level, box));
        out.put("fnar_reservation_veto", NativeShoggothFnarGuard.conflict(level, box));
        out.put("future_structure_veto", NativeShoggothStructureGuard.conflicts(level, box));
        // The plan's own gate, recorded so the findings above can be compared with the decision it
        // actually makes.
        out.put("actual_allowed", plan.allowed(level));
        return out;
    }
}
