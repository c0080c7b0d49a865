// Stand-in for Minecraft's RandomLookAroundGoal: looks about idly
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal extends net.minecraft.world.entity.ai.goal.Goal {
    private final net.minecraft.world.entity.Mob mob;
    /**
     * Unlike Minecraft's goal, this one defines no random looking about.
     */
    public RandomLookAroundGoal(net.minecraft.world.entity.Mob mob) { this.mob = mob; setFlags(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK)); }
}
