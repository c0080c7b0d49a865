// Stand-in for Minecraft's TargetingConditions: range, visibility and selector tests for targeting.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;
    private Selector selector;
    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }
    public static TargetingConditions forCombat() { return new TargetingConditions(true); }
    public static TargetingConditions forNonCombat() { return new TargetingConditions(false); }
    public TargetingConditions range(double range) { this.range = range; return this; }
    public TargetingConditions ignoreLineOfSight() { this.checkLineOfSight = false; return this; }
    public TargetingConditions ignoreInvisibilityTesting() { this.testInvisible = false; return this; }
    public TargetingConditions selector(Selector selector) { this.selector = selector; return this; }
    /** Alive, attackable in combat, in range and passing the selector. */
    public boolean test(ServerLevel level, LivingEntity source, LivingEntity target) {
        if (source == target || !target.isAlive() || target.isSpectator()) return false;
        if (isCombat && (!target.canBeSeenAsEnemy() || (source != null && source.isAlliedTo(target)))) return false;
        if (selector != null && !selector.test(target, level)) return false;
        if (source != null && range > 0.0) {
            double limit = testInvisible ? Math.max(range * target.getVisibilityPercent(source), 2.0) : range;
            if (source.distanceToSqr(target) > limit * limit) return false;
        }
        // checkLineOfSight is never read, so hidden targets still pass; Minecraft also tests sight
        // when the source is a mob.
        return true;
    }
    @FunctionalInterface
    public interface Selector { boolean test(LivingEntity entity, ServerLevel level); }
}
