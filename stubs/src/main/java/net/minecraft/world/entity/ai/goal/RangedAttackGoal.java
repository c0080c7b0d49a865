// Stand-in for Minecraft's RangedAttackGoal: fires at the target from range
package net.minecraft.world.entity.ai.goal;

public class RangedAttackGoal extends net.minecraft.world.entity.ai.goal.Goal {
    private final net.minecraft.world.entity.monster.RangedAttackMob rangedAttackMob;
    private final double speedModifier;
    private final int attackIntervalMin, attackIntervalMax;
    private final float attackRadius;
    public RangedAttackGoal(net.minecraft.world.entity.monster.RangedAttackMob mob, double speedModifier, int attackInterval, float attackRadius) { this(mob, speedModifier, attackInterval, attackInterval, attackRadius); }
    /**
     * Minecraft throws when the mob is not a LivingEntity; this stub accepts any RangedAttackMob
     * without that check and never attacks.
     */
    public RangedAttackGoal(net.minecraft.world.entity.monster.RangedAttackMob mob, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) { this.rangedAttackMob = mob; this.speedModifier = speedModifier; this.attackIntervalMin = attackIntervalMin; this.attackIntervalMax = attackIntervalMax; this.attackRadius = attackRadius; setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK)); }
}
