// Stand-in for Minecraft's StructurePiecesBuilder: collects the pieces of a structure start.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) { pieces.add(piece); }

    public void clear() { pieces.clear(); }

    public boolean isEmpty() { return pieces.isEmpty(); }

    public BoundingBox getBoundingBox() {
        return BoundingBox.encapsulatingBoxes(pieces.stream().map(StructurePiece::getBoundingBox).toList()).orElseThrow(() -> new IllegalStateException("No pieces"));
    }

    /** Sinks the pieces so their top lies at least offset below sea level, at a random depth above minY. */
    public int moveBelowSeaLevel(int seaLevel, int minY, RandomSource random, int offset) {
        int top = seaLevel - offset;
        BoundingBox box = getBoundingBox();
        int y = box.getYSpan() + minY + 1;
        if (y < top) y += random.nextInt(top - y);
        int dy = y - box.maxY();
        for (StructurePiece piece : pieces) piece.move(0, dy, 0);
        return dy;
    }

    public PiecesContainer build() { return new PiecesContainer(List.copyOf(pieces)); }
}
