// Stand-in for Minecraft's FlyingPathNavigation: navigation through the air.
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(net.minecraft.world.entity.Mob mob, net.minecraft.world.level.Level level) { super(mob, level); }
    /**
     * Both setters ignore their argument, unlike Minecraft's, which change the path finder's
     * rules.
     */
    public void setCanOpenDoors(boolean canOpenDoors) {}
    public void setCanFloat(boolean canFloat) {}
    @Override public boolean isStableDestination(net.minecraft.core.BlockPos pos) { return level.getBlockState(pos).isAir(); }
}
