/*
 * Arrow-based projectile that carries the trident: it reports a fresh trident stack as its item
 * and pickup and applies its own knockback from a saved level. It hands back a trident as an item
 * entity both when it hits a living entity and when it lands. Landing discards it on the same
 * tick, so it never stays stuck in a block.
 */
package hu.belnevik.futurepreservation.trident;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;

public class LegacyTridentProjectile extends Arrow implements ItemSupplier {
    /**
     * Knockback strength from setLegacyKnockback, saved as LegacyKnockback; 0 or less means no
     * push.
     */
    private int legacyKnockback;

    public LegacyTridentProjectile(EntityType<? extends LegacyTridentProjectile> type, Level level) {
        super(type, level);
    }

    public void setLegacyKnockback(int level) {
        legacyKnockback = level;
    }

    @Override
    public ItemStack getItem() {
        return new ItemStack(FutureTridentNative.item());
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return getItem();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
    }

    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        super.doPostHurtEffects(target);
        // Lowers the target's arrow count by one after the base effects, then drops the trident
        // for the target, so the target, not the shooter, decides whether a drop happens.
        target.setArrowCount(target.getArrowCount() - 1);
        dropFor(target);
    }

    @Override
    protected void doKnockback(LivingEntity target, DamageSource damageSource) {
        if (legacyKnockback <= 0) return;
        // Only the flat direction of travel counts, so speed does not change the push, and
        // straight vertical motion normalises to zero and gives none. Example: level 1 moving
        // along z pushes by 0, 0.1, 0.6.
        var horizontal = getDeltaMovement().multiply(1.0D, 0.0D, 1.0D).normalize().scale(legacyKnockback * 0.6D);
        if (horizontal.lengthSqr() > 0.0D) target.push(horizontal.x, 0.1D, horizontal.z);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("LegacyKnockback", legacyKnockback);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves without the key load with no knockback.
        legacyKnockback = input.getIntOr("LegacyKnockback", 0);
    }

    @Override
    public void tick() {
        super.tick();
        // Once it is in the ground after the base tick, the owner gets its trident back as a drop
        // and the projectile is removed.
        if (isInGround()) {
            dropFor(getOwner());
            discard();
        }
    }

    /**
     * Spawns a trident item at the projectile's position unless there is no entity, the level is
     * client side, or the entity is a creative player; any other entity, including non-players,
     * gets a drop. For example, at -1.8, 230.8, -2.7 the item appears at -1, 230, -2, with a
     * pickup delay of 10 ticks.
     */
    private void dropFor(Entity owner) {
        if (owner == null || level().isClientSide()) return;
        if (owner instanceof Player player && player.getAbilities().instabuild) return;
        // Coordinates are truncated toward zero before the item is dropped.
        var drop = new ItemEntity(level(), (int) getX(), (int) getY(), (int) getZ(), getItem());
        drop.setPickUpDelay(10);
        level().addFreshEntity(drop);
    }
}
