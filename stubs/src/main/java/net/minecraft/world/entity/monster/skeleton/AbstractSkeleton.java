// Stand-in for Minecraft's AbstractSkeleton: a skeleton kind
package net.minecraft.world.entity.monster.skeleton;

public abstract class AbstractSkeleton extends net.minecraft.world.entity.monster.Monster implements net.minecraft.world.entity.monster.RangedAttackMob {
    protected AbstractSkeleton(net.minecraft.world.entity.EntityType<? extends AbstractSkeleton> type, net.minecraft.world.level.Level level) { super(type, level); }

    /** Shoots an arrow at the target (the stand-in fires nothing). */
    @Override public void performRangedAttack(net.minecraft.world.entity.LivingEntity target, float power) {}
}
