// Stand-in for Minecraft's RandomStrollGoal: wanders about
package net.minecraft.world.entity.ai.goal;

public class RandomStrollGoal extends net.minecraft.world.entity.ai.goal.Goal {
    protected final net.minecraft.world.entity.PathfinderMob mob;
    protected final double speedModifier;
    /**
     * This only stores its arguments, whereas Minecraft's goal picks random spots and walks to
     * them.
     */
    public RandomStrollGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier) { this.mob = mob; this.speedModifier = speedModifier; setFlags(java.util.EnumSet.of(Flag.MOVE)); }
}
