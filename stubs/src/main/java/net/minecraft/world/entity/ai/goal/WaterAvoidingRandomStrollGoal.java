// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: a random stroll that prefers land.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    protected final float probability;
    public WaterAvoidingRandomStrollGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier) { this(mob, speedModifier, 0.001F); }
    /**
     * The probability is only stored; Minecraft's goal uses it when choosing where to walk.
     */
    public WaterAvoidingRandomStrollGoal(net.minecraft.world.entity.PathfinderMob mob, double speedModifier, float probability) { super(mob, speedModifier); this.probability = probability; }
}
