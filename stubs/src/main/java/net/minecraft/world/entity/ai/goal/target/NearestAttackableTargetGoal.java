// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest entity of a class
package net.minecraft.world.entity.ai.goal.target;

public class NearestAttackableTargetGoal<T extends net.minecraft.world.entity.LivingEntity> extends net.minecraft.world.entity.ai.goal.Goal {
    protected final net.minecraft.world.entity.Mob mob;
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected final boolean mustSee;
    protected final net.minecraft.world.entity.ai.targeting.TargetingConditions.Selector selector;
    public NearestAttackableTargetGoal(net.minecraft.world.entity.Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }
    public NearestAttackableTargetGoal(net.minecraft.world.entity.Mob mob, Class<T> targetType, boolean mustSee, net.minecraft.world.entity.ai.targeting.TargetingConditions.Selector selector) { this(mob, targetType, 10, mustSee, false, selector); }
    public NearestAttackableTargetGoal(net.minecraft.world.entity.Mob mob, Class<T> targetType, boolean mustSee, boolean mustReach) { this(mob, targetType, 10, mustSee, mustReach, null); }
    /**
     * mustReach is ignored here, whereas Minecraft uses it to skip targets the mob cannot reach;
     * this stub also never searches for a target.
     */
    public NearestAttackableTargetGoal(net.minecraft.world.entity.Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, net.minecraft.world.entity.ai.targeting.TargetingConditions.Selector selector) { this.mob = mob; this.targetType = targetType; this.randomInterval = randomInterval; this.mustSee = mustSee; this.selector = selector; setFlags(java.util.EnumSet.of(Flag.TARGET)); }
}
