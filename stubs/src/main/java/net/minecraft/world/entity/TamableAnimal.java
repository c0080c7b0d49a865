// Stand-in for Minecraft's TamableAnimal: an animal with a tamed flag, an owner and a sitting order.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Tame flag, owner and sit order live only in plain fields and are not written to save data in
 * this stub, unlike Minecraft, which saves the owner and sitting state.
 */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    private EntityReference<LivingEntity> owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean isTame() { return tame; }
    public void setTame(boolean tame, boolean applyTamingSideEffects) { this.tame = tame; if (applyTamingSideEffects) applyTamingSideEffects(); }
    protected void applyTamingSideEffects() {}
    public void tame(Player player) {
        setTame(true, true);
        setOwner(player);
        if (player instanceof net.minecraft.server.level.ServerPlayer server) net.minecraft.advancements.triggers.CriteriaTriggers.TAME_ANIMAL.trigger(server, this);
    }
    public void setOwner(LivingEntity owner) { this.owner = owner == null ? null : new EntityReference<>(owner); }
    public void setOwnerReference(EntityReference<LivingEntity> owner) { this.owner = owner; }
    @Override public EntityReference<LivingEntity> getOwnerReference() { return owner; }
    public boolean isOwnedBy(LivingEntity entity) { return owner != null && owner.matches(entity); }
    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean sit) { this.orderedToSit = sit; }
    public boolean isInSittingPose() { return inSittingPose; }
    public void setInSittingPose(boolean sitting) { this.inSittingPose = sitting; }
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) { return true; }
}
