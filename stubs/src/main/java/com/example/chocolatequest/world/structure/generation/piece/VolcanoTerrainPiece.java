// Stand-in for the chocolatequest port's VolcanoTerrainPiece: a volcano cone of random height (50..70)
// whose outer and inner (crater) radii shrink towards the top.
package com.example.chocolatequest.world.structure.generation.piece;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public class VolcanoTerrainPiece {
    private final int volcanoHeight;

    public VolcanoTerrainPiece(BlockPos center, RandomSource random) {
        this.volcanoHeight = 50 + random.nextInt(21);
    }

    /** Radius of the cone's foot at local height y (0 at the base, negative below it). */
    public int getOuterRadiusAt(int y) { return Math.max(0, (volcanoHeight - y) / 2); }

    /** Radius of the crater shaft at local height y. */
    public int getInnerRadiusAt(int y) { return Math.max(0, getOuterRadiusAt(y) / 3); }
}
