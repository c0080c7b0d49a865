// Stand-in for Minecraft's WitherBoss: the wither
package net.minecraft.world.entity.boss.wither;

public class WitherBoss extends net.minecraft.world.entity.monster.Monster {
    public WitherBoss(net.minecraft.world.entity.EntityType<? extends WitherBoss> type, net.minecraft.world.level.Level level) { super(type, level); }
}
