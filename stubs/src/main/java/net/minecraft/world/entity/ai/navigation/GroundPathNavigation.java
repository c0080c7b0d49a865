// Stand-in for Minecraft's GroundPathNavigation: walking navigation.
package net.minecraft.world.entity.ai.navigation;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) { super(mob, level); }
    /**
     * This ignores its argument, unlike Minecraft's.
     */
    public void setCanOpenDoors(boolean canOpenDoors) {}
}
