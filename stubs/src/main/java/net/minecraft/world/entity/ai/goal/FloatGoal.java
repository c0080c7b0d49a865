// Stand-in for Minecraft's FloatGoal: keeps a mob swimming up in liquid
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends net.minecraft.world.entity.ai.goal.Goal {
    protected final net.minecraft.world.entity.Mob mob;
    public FloatGoal(net.minecraft.world.entity.Mob mob) { this.mob = mob; setFlags(java.util.EnumSet.of(Flag.JUMP)); }
}
