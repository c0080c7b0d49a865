// Stand-in for Minecraft's ChunkPyramid: the generation steps; loading a status needs the step before it one ring out.
package net.minecraft.world.level.chunk.status;

import java.util.List;

public final class ChunkPyramid {
    public static final ChunkPyramid GENERATION_PYRAMID = new ChunkPyramid();
    public static final ChunkPyramid LOADING_PYRAMID = new ChunkPyramid();

    /** The status itself, and for statuses past EMPTY its parent in the ring around it. */
    public ChunkStep getStepTo(ChunkStatus status) {
        return new ChunkStep(status, new ChunkDependencies(status == ChunkStatus.EMPTY ? List.of(status)
                : List.of(status, status.getParent())));
    }

    private ChunkPyramid() {}
}
