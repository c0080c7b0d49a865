// Stand-in for Minecraft's LeapAtTargetGoal: jumps at the target.
package net.minecraft.world.entity.ai.goal;

public class LeapAtTargetGoal extends Goal {
    private final net.minecraft.world.entity.Mob mob;
    private final float yd;
    public LeapAtTargetGoal(net.minecraft.world.entity.Mob mob, float yd) { this.mob = mob; this.yd = yd; setFlags(java.util.EnumSet.of(Flag.JUMP, Flag.MOVE)); }
}
