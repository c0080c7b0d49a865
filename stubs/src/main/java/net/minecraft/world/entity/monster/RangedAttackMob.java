// Stand-in for Minecraft's RangedAttackMob: a mob that shoots at its target.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
    void performRangedAttack(net.minecraft.world.entity.LivingEntity target, float power);
}
