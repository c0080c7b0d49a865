// Stand-in for Minecraft's OwnerHurtByTargetGoal: a tamed animal targets whoever hurt its owner.
package net.minecraft.world.entity.ai.goal.target;

public class OwnerHurtByTargetGoal extends net.minecraft.world.entity.ai.goal.Goal {
    private final net.minecraft.world.entity.TamableAnimal tameAnimal;
    public OwnerHurtByTargetGoal(net.minecraft.world.entity.TamableAnimal tameAnimal) { this.tameAnimal = tameAnimal; setFlags(java.util.EnumSet.of(Flag.TARGET)); }
}
