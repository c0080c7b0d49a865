// Stand-in for Minecraft's OwnerHurtTargetGoal: a tamed animal targets what its owner hurt.
package net.minecraft.world.entity.ai.goal.target;

public class OwnerHurtTargetGoal extends net.minecraft.world.entity.ai.goal.Goal {
    private final net.minecraft.world.entity.TamableAnimal tameAnimal;
    public OwnerHurtTargetGoal(net.minecraft.world.entity.TamableAnimal tameAnimal) { this.tameAnimal = tameAnimal; setFlags(java.util.EnumSet.of(Flag.TARGET)); }
}
