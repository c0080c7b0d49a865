// Stand-in for Minecraft's Path: a route to a target block (straight line in the stand-in).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    public Path(BlockPos target) { this.target = target.immutable(); }
    public BlockPos getTarget() { return target; }
    public BlockPos getEndNode() { return target; }
    public boolean canReach() { return true; }
    public boolean isDone() { return false; }
}
