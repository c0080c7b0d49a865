// Stand-in for Minecraft's Skeleton: a skeleton
package net.minecraft.world.entity.monster.skeleton;

/**
 * Unlike Minecraft's, this skeleton never turns into a stray.
 */
public class Skeleton extends net.minecraft.world.entity.monster.skeleton.AbstractSkeleton {
    public Skeleton(net.minecraft.world.entity.EntityType<? extends Skeleton> type, net.minecraft.world.level.Level level) { super(type, level); }
}
