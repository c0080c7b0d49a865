// Stand-in for Minecraft's StructureStart: the pieces one structure placed from its start chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final PiecesContainer pieces;
    private int references;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure; this.chunkPos = chunkPos; this.references = references; this.pieces = pieces;
    }

    public boolean isValid() { return !pieces.pieces().isEmpty(); }

    public BoundingBox getBoundingBox() {
        return BoundingBox.encapsulatingBoxes(pieces.pieces().stream().map(StructurePiece::getBoundingBox).toList()).orElseThrow(() -> new IllegalStateException("Empty structure start"));
    }

    public List<StructurePiece> getPieces() { return pieces.pieces(); }

    public Structure getStructure() { return structure; }

    public ChunkPos getChunkPos() { return chunkPos; }

    public int getReferences() { return references; }

    public void addReference() { references++; }

    /** Writes the pieces that reach the chunk, clipped to the chunk's box; the first piece's corner is the pivot. */
    public void placeInChunk(net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.StructureManager structures,
            net.minecraft.world.level.chunk.ChunkGenerator generator, net.minecraft.util.RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {
        List<StructurePiece> list = pieces.pieces();
        if (list.isEmpty()) return;
        BoundingBox first = list.get(0).getBoundingBox();
        // Here the pivot is the first box's minimum corner; Minecraft uses that box's centre X and
        // Z at its minimum Y, and after the pieces also calls the structure's afterPlace.
        net.minecraft.core.BlockPos pivot = new net.minecraft.core.BlockPos(first.minX(), first.minY(), first.minZ());
        for (StructurePiece piece : list) if (piece.getBoundingBox().intersects(chunkBox)) piece.postProcess(level, structures, generator, random, chunkBox, chunkPos, pivot);
    }
}
