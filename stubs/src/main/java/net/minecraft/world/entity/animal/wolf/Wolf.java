// Stand-in for Minecraft's Wolf: a tameable wolf with an owner, a sitting order and anger.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Wolf extends net.minecraft.world.entity.animal.Animal {
    private boolean tame, orderedToSit, inSittingPose;
    private EntityReference<LivingEntity> owner;
    private EntityReference<LivingEntity> angerTarget;
    private int angerTime;

    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    public boolean isTame() { return tame; }
    /**
     * applyBonuses is ignored here, whereas Minecraft's wolf raises its health when this flag is
     * set.
     */
    public void setTame(boolean tame, boolean applyBonuses) { this.tame = tame; }
    public EntityReference<LivingEntity> getOwnerReference() { return owner; }
    public void setOwnerReference(EntityReference<LivingEntity> owner) { this.owner = owner; }
    public void tame(Player player) {
        setTame(true, true);
        setOwnerReference(EntityReference.of(player));
        if (player instanceof net.minecraft.server.level.ServerPlayer server) net.minecraft.advancements.triggers.CriteriaTriggers.TAME_ANIMAL.trigger(server, this);
    }
    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean sit) { orderedToSit = sit; }
    public boolean isInSittingPose() { return inSittingPose; }
    public void setInSittingPose(boolean sitting) { inSittingPose = sitting; }
    public void setPersistentAngerTarget(EntityReference<LivingEntity> target) { angerTarget = target; }
    public EntityReference<LivingEntity> getPersistentAngerTarget() { return angerTarget; }
    /**
     * The timer gets 400 to 799 ticks, and nothing here counts it down, whereas Minecraft's timer
     * runs down each tick.
     */
    public void startPersistentAngerTimer() { angerTime = 400 + getRandom().nextInt(400); }
    public int getRemainingPersistentAngerTime() { return angerTime; }

    /**
     * Only a bone counts here, whereas Minecraft's wolf breeds with meat and is tamed with bones.
     */
    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return stack.is(net.minecraft.world.item.Items.BONE); }

    @Override public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.AgeableMob partner) {
        return (net.minecraft.world.entity.AgeableMob) getType().create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }
}
