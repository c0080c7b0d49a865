// Stand-in for Minecraft's WallClimberNavigation: navigation that climbs walls
package net.minecraft.world.entity.ai.navigation;

public class WallClimberNavigation extends net.minecraft.world.entity.ai.navigation.PathNavigation {
    public WallClimberNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) { super(mob, level); }
}
