/*
 * Coordinates a lesser shoggoth building a monolith with three helpers. Once the monolith timer
 * reaches the configured value, canUse picks a target spot and recruits three idle shoggoths
 * within 12 blocks. start sends the builder near the target and the helpers toward the builder.
 * tick waits up to about 400 ticks for everyone to gather, then clears the spot and generates the
 * monolith, recording whether it worked. The isBuilding and isAssisting flags on the mobs keep a
 * shoggoth out of two builds at once, and stop always releases them.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeShoggothBuildGoal extends Goal {
    private final NativeLesserShoggoth mob;
    /**
     * Exactly three recruits while the goal runs, emptied by stop.
     */
    private final List<NativeLesserShoggoth> helpers = new ArrayList<>();
    private BlockPos target;
    /**
     * Ticks left; the goal ends once it drops below 0, about 400 ticks after start.
     */
    private int attempt;
    /**
     * attempted and succeeded are reset in start and read through the accessors after a build; if
     * the group never gathers, attempted stays false.
     */
    private boolean attempted;
    private boolean succeeded;

    public boolean attempted() {
        return attempted;
    }

    public boolean succeeded() {
        return succeeded;
    }

    public NativeShoggothBuildGoal(NativeLesserShoggoth mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public BlockPos plannedTarget() {
        return target;
    }

    @Override
    public boolean canUse() {
        // A configured value of 0 disables building entirely.
        if (NativeShoggothConfig.MONOLITH.get() == 0 || mob.isBaby() || mob.isAssisting || mob.isBuilding) return false;
        if (mob.monolithTimer() < NativeShoggothConfig.MONOLITH.get()) return false;
        List<NativeLesserShoggoth> shoggoths = mob.level().getEntitiesOfClass(NativeLesserShoggoth.class, mob.getBoundingBox().inflate(16), entity -> entity != mob && !entity.isBuilding && !entity.isAssisting);
        if (shoggoths.size() < 3) return false;
        // The spot is chosen before recruiting, so a failed search marks no helpers.
        target = location();
        if (target == null) return false;
        // Building needs exactly three nearby helpers
        helpers.clear();
        for (NativeLesserShoggoth shoggoth : shoggoths) {
            // Takes the first three within 12 blocks in list order; candidates farther away are
            // skipped untouched.
            if (helpers.size() == 3) break;
            if (shoggoth.distanceTo(mob) <= 12) {
                shoggoth.reduceMonolithTimer();
                shoggoth.isAssisting = true;
                helpers.add(shoggoth);
            }
        }
        if (helpers.size() != 3) {
            // stop releases any helpers already flagged as assisting before giving up.
            stop();
            return false;
        }
        mob.isBuilding = true;
        return true;
    }

    /** Picks a random free spot on solid ground nearby, preferring adjacent ooze. */
    private BlockPos location() {
        RandomSource random = mob.getRandom();
        Level level = mob.level();
        for (int i = 0; i < 10; i++) {
            // Offsets are x and z in [-10, 9] and y in [-3, 2]; ten tries are made before
            // returning null.
            BlockPos candidate = mob.blockPosition().offset(random.nextInt(20) - 10, random.nextInt(6) - 3, random.nextInt(20) - 10);
            BlockState below = level.getBlockState(candidate.below());
            if (level.isEmptyBlock(candidate.above()) && (level.getBlockState(candidate).canBeReplaced() || level.isEmptyBlock(candidate)) && !below.is(NativeAbyssalPort.MONOLITH_STONE.get()) && !below.isAir() && below.isFaceSturdy(level, candidate.below(), Direction.UP) && !below.is(NativeShoggoths.BIOMASS.get())) {
                // Searches the 3×3×3 box around the candidate and returns the first ooze found
                // instead, even one below the candidate; immutable() is needed because
                // betweenClosed reuses one mutable position.
                for (BlockPos ooze : BlockPos.betweenClosed(candidate.north().west().below(), candidate.south().east().above())) {
                    if (level.getBlockState(ooze).is(NativeShoggoths.OOZE.get())) return ooze.immutable();
                }
                return candidate;
            }
        }
        return null;
    }

    @Override
    public boolean canContinueToUse() {
        // tick clears isBuilding after an attempt, which ends the goal on the next check.
        return mob.isBuilding && attempt >= 0;
    }

    @Override
    public boolean isInterruptable() {
        return false;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        attempt = 400;
        succeeded = false;
        attempted = false;
        RandomSource random = mob.getRandom();
        // Aims 3 blocks diagonally off the target, not onto it, leaving room for the monolith.
        mob.getNavigation().moveTo(target.getX() + (random.nextBoolean() ? 3 : -3), target.getY(), target.getZ() + (random.nextBoolean() ? 3 : -3), 0.38);
        for (NativeLesserShoggoth helper : helpers) helper.getNavigation().moveTo(mob, 0.38);
    }

    @Override
    public void tick() {
        attempt--;
        // 64 is a squared distance, i.e. 8 blocks; if a helper dies this never holds, and the goal
        // times out unattempted.
        if (mob.distanceToSqr(target.getX(), target.getY(), target.getZ()) <= 64 && helpers.stream().allMatch(entity -> entity.isAlive() && entity.distanceTo(mob) <= 8)) {
            mob.resetMonolithTimer();
            // Move shoggoths out of the way of the monolith
            for (NativeLesserShoggoth shoggoth : mob.level().getEntitiesOfClass(NativeLesserShoggoth.class, mob.getBoundingBox().inflate(32))) if (shoggoth.distanceToSqr(target.getX(), target.getY(), target.getZ()) <= 25) {
                shoggoth.getNavigation().moveTo(target.getX() + (mob.getRandom().nextBoolean() ? 7 : -7), shoggoth.getY(), target.getZ() + (mob.getRandom().nextBoolean() ? 7 : -7), 0.7);
            }
            // When the target sits on ooze, the monolith is rooted in the ooze block itself.
            BlockPos pos = mob.level().getBlockState(target.below()).is(NativeShoggoths.OOZE.get()) ? target.below() : target;
            if (mob.level() instanceof ServerLevel level) {
                attempted = true;
                succeeded = NativeShoggothMonolith.generate(level, mob.getRandom(), pos);
            }
            mob.isBuilding = false;
        }
    }

    @Override
    public void stop() {
        // Clears isBuilding on helpers too, not just isAssisting, so no mob is left flagged busy.
        for (NativeLesserShoggoth helper : helpers) {
            helper.isAssisting = false;
            helper.isBuilding = false;
        }
        helpers.clear();
        mob.isAssisting = mob.isBuilding = false;
        target = null;
    }
}
