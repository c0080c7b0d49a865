/*
 * Picks a random nearby walk target for a pathfinder mob. It tries ten random offsets, keeps only
 * stable destinations that satisfy the home limit, and returns the one with the highest
 * walk-target value, or null if none qualify.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

final class OriginalShikRandomPosition {
    private OriginalShikRandomPosition() {}

    static Vec3 find(PathfinderMob mob, int targetDistance, int targetAirborneLimit) {
        RandomSource random = mob.getRandom();
        // The mob counts as in home when its squared distance to home plus 4 is below (radius +
        // targetDistance)², e.g. radius 10 and distance 6 give 256.
        boolean inHome = mob.hasHome()
                && mob.getHomePosition().distToCenterSqr(Mth.floor(mob.getX()), Mth.floor(mob.getY()), Mth.floor(mob.getZ())) + 4.0
                < (double)((float)mob.getHomeRadius() + targetDistance) * ((float)mob.getHomeRadius() + targetDistance);
        boolean found = false;
        float bestValue = -99999.0F;
        int bestX = 0;
        int bestY = 0;
        int bestZ = 0;

        for (int i = 0; i < 10; ++i) {
            // Offsets are uniform in [-targetDistance, targetDistance], e.g. -10..10 for 10. Y
            // uses targetAirborneLimit instead.
            int randomX = random.nextInt(2 * targetDistance + 1) - targetDistance;
            int randomY = random.nextInt(2 * targetAirborneLimit + 1) - targetAirborneLimit;
            int randomZ = random.nextInt(2 * targetDistance + 1) - targetDistance;

            // Pushes the offset toward home by up to targetDistance/2 - 1. The targetDistance > 1
            // check keeps the nextInt bound positive.
            if (mob.hasHome() && targetDistance > 1) {
                BlockPos home = mob.getHomePosition();
                randomX += mob.getX() > home.getX() ? -random.nextInt(targetDistance / 2) : random.nextInt(targetDistance / 2);
                randomZ += mob.getZ() > home.getZ() ? -random.nextInt(targetDistance / 2) : random.nextInt(targetDistance / 2);
            }

            BlockPos target = BlockPos.containing(
                    mob.getX() + randomX,
                    mob.getY() + randomY,
                    mob.getZ() + randomZ);
            // The home restriction applies only when the mob started in home.
            if ((!inHome || mob.isWithinHome(target)) && mob.getNavigation().isStableDestination(target)) {
                float value = mob.getWalkTargetValue(target);
                if (value > bestValue) {
                    bestValue = value;
                    bestX = randomX;
                    bestY = randomY;
                    bestZ = randomZ;
                    found = true;
                }
            }
        }
        // The result is the mob's exact position plus the best integer offset, not a block center.
        return found ? mob.position().add(bestX, bestY, bestZ) : null;
    }
}
