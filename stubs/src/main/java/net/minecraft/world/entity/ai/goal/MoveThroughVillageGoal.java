// Stand-in for Minecraft's MoveThroughVillageGoal: walks through village paths.
package net.minecraft.world.entity.ai.goal;

/**
 * This goal never starts here; Minecraft's version walks toward village points of interest.
 */
public class MoveThroughVillageGoal extends Goal {
    private final net.minecraft.world.entity.PathfinderMob mob;
    private final double speedModifier;
    private final boolean onlyAtNight;
    private final int distanceToPoi;
    private final java.util.function.BooleanSupplier canDealWithDoors;
    public MoveThroughVillageGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier, boolean onlyAtNight, int distanceToPoi, java.util.function.BooleanSupplier canDealWithDoors) { this.mob = mob; this.speedModifier = speedModifier; this.onlyAtNight = onlyAtNight; this.distanceToPoi = distanceToPoi; this.canDealWithDoors = canDealWithDoors; setFlags(java.util.EnumSet.of(Flag.MOVE)); }
}
