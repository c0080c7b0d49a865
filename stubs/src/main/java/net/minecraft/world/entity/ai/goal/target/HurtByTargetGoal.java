// Stand-in for Minecraft's HurtByTargetGoal: targets whoever hurt the mob
package net.minecraft.world.entity.ai.goal.target;

public class HurtByTargetGoal extends net.minecraft.world.entity.ai.goal.Goal {
    protected final net.minecraft.world.entity.PathfinderMob mob;
    private final Class<?>[] toIgnoreDamage;
    private Class<?>[] toIgnoreAlert;
    private boolean alertSameType;
    /**
     * This only stores its arguments, whereas Minecraft's goal targets the last attacker and can
     * alert others.
     */
    public HurtByTargetGoal(net.minecraft.world.entity.PathfinderMob mob, Class<?>... toIgnoreDamage) { this.mob = mob; this.toIgnoreDamage = toIgnoreDamage; setFlags(java.util.EnumSet.of(Flag.TARGET)); }
    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) { this.alertSameType = true; this.toIgnoreAlert = toIgnoreAlert; return this; }
    protected void alertOther(net.minecraft.world.entity.Mob other, net.minecraft.world.entity.LivingEntity target) { other.setTarget(target); }
}
