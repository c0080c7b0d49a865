/*
 * Pellet fired by the coin cannon: a thrown item with light gravity that, on the server, damages
 * and knocks back any entity it strikes. It sometimes leaves a gold nugget behind and then removes
 * itself. The coinCannon flag decides whether a struck entity's hurt immunity is cleared. It
 * starts true for new pellets and is set false when a pellet is loaded from saved data.
 */
package hu.belnevik.dungeontactics;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class GoldNuggetProjectile extends ThrowableItemProjectile {
    private boolean coinCannon = true;

    /**
     * Used by the registered entity type whenever the entity is created from its type alone, such
     * as when it is loaded.
     */
    public GoldNuggetProjectile(EntityType<? extends GoldNuggetProjectile> type, Level level) {
        super(type, level);
    }

    public GoldNuggetProjectile(Level level, LivingEntity owner) {
        super(DungeonTacticsWeapons.GOLD.get(), owner, level, new ItemStack(Items.GOLD_NUGGET));
    }

    @Override
    protected Item getDefaultItem() {
        return Items.GOLD_NUGGET;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03D;
    }

    @Override
    protected void onHit(HitResult result) {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        if (result instanceof EntityHitResult entityHit) {
            Entity entity = entityHit.getEntity();
            // Living targets take from 1 to just under 3 damage, e.g. bonus 1 with fraction 0.5
            // gives 2.5; other entities take 0.
            float damage = entity instanceof LivingEntity
                    ? LegacyWeaponRules.coinDamage(random.nextInt(2), random.nextFloat(), 0)
                    : 0F;
            entity.hurtServer(serverLevel, damageSources().thrown(this, getOwner()), damage);
            // Cleared after the hit so the other pellets of the same volley can also damage this
            // target.
            if (coinCannon) entity.setInvulnerableTime(0);
            Vec3 motion = getDeltaMovement();
            double flat = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            // The push is 0.6 along the horizontal flight direction plus 0.1 upward, and it is
            // skipped for straight vertical flight, which would divide by zero.
            if (flat > 0.0D) entity.push(motion.x * 0.6D / flat, 0.1D, motion.z * 0.6D / flat);
        }
        // Two chances in three to drop one nugget where the pellet hit.
        if (random.nextInt(3) < 2) {
            level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(Items.GOLD_NUGGET)));
        }
        discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("fire", false);
        output.putBoolean("infinite", false);
        output.putInt("damage", 0);
        output.putInt("knockbackStrength", 1);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        coinCannon = false;
    }

}
