// Stand-in for Minecraft's PathNavigation: moves a mob along paths
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    protected final net.minecraft.world.entity.Mob mob;
    protected final net.minecraft.world.level.Level level;
    protected net.minecraft.world.level.pathfinder.Path path;
    protected double speedModifier;
    public PathNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) { this.mob = mob; this.level = level; }
    /** A straight path to the target block (the stand-in does no path finding). */
    public net.minecraft.world.level.pathfinder.Path createPath(net.minecraft.core.BlockPos target, int accuracy) { return new net.minecraft.world.level.pathfinder.Path(target); }
    public net.minecraft.world.level.pathfinder.Path createPath(net.minecraft.world.entity.Entity target, int accuracy) { return createPath(target.blockPosition(), accuracy); }
    public net.minecraft.world.level.pathfinder.Path createPath(double x, double y, double z, int accuracy) { return createPath(net.minecraft.core.BlockPos.containing(x, y, z), accuracy); }
    public boolean moveTo(net.minecraft.world.level.pathfinder.Path path, double speedModifier) {
        this.path = path;
        this.speedModifier = speedModifier;
        if (path == null) return false;
        net.minecraft.core.BlockPos target = path.getTarget();
        // The mob heads straight for the end block's centre, whereas Minecraft steps it through
        // each path node in tick.
        mob.getMoveControl().setWantedPosition(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, speedModifier);
        return true;
    }
    public boolean moveTo(double x, double y, double z, double speedModifier) { return moveTo(createPath(x, y, z, 1), speedModifier); }
    public boolean moveTo(net.minecraft.world.entity.Entity target, double speedModifier) { return moveTo(createPath(target, 1), speedModifier); }
    public net.minecraft.world.level.pathfinder.Path getPath() { return path; }
    /** Done once there is no path or the mob stands within a block of its end. */
    public boolean isDone() { return path == null || mob.distanceToSqr(path.getTarget().getX() + 0.5, path.getTarget().getY(), path.getTarget().getZ() + 0.5) < 1.0; }
    public boolean isInProgress() { return !isDone(); }
    public void stop() { path = null; }
    public boolean isStableDestination(net.minecraft.core.BlockPos pos) { return level.getBlockState(pos.below()).isSolid(); }
    /**
     * This only clears a finished path, whereas Minecraft's tick also moves the mob along it.
     */
    public void tick() { if (isDone()) path = null; }
}
