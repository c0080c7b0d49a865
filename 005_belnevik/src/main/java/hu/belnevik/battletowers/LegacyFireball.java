/*
 * Projectile the golem fires: it flies with the standard hurting-projectile motion, and on impact
 * on the server it passes its position and its tower volume to TowerBlast.explode with power 1,
 * then removes itself. Damage from any entity sends it along that entity's gaze and lets it strike
 * its own owner. The deflected flag and the volume both survive saving.
 */
package hu.belnevik.battletowers;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LegacyFireball extends AbstractHurtingProjectile implements ItemSupplier {
    /**
     * Null for fireballs built through the registry constructor, unless a saved TowerVolume is
     * read back.
     */
    private BoundingBox volume;
    private boolean deflected;

    public LegacyFireball(EntityType<? extends LegacyFireball> type, Level level) { super(type, level); }

    public LegacyFireball(Level level, LivingEntity entity, Vec3 vec, BoundingBox volume) {
        // Gaussian noise with standard deviation 0.4 is added to each axis of the aim vector, and
        // because the noise is absolute it bends a short vector aimed at a close target more than
        // a long one.
        super(BattleTowers.FIREBALL.get(), entity, vec.add(level.getRandom().nextGaussian() * 0.4, level.getRandom().nextGaussian() * 0.4, level.getRandom().nextGaussian() * 0.4), level);
        this.volume = volume;
    }

    @Override protected void onHit(HitResult result) {
        if (!level().isClientSide()) {
            TowerBlast.explode(level(), this, volume, getX(), getY(), getZ(), 1);
            discard();
        }
    }

    @Override protected boolean canHitEntity(Entity entity) {
        // The owner is immune for the first 25 ticks, so a fresh shot cannot strike the golem that
        // fired it, while a deflected fireball can hit the golem at once.
        return entity.isPickable() && (entity != getOwner() || tickCount >= 25 || deflected);
    }

    @Override public boolean isPickable() { return true; }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage with no causing entity is ignored because there is no look direction to send the
        // fireball along.
        if (source.getEntity() == null) return false;
        setDeltaMovement(source.getEntity().getLookAngle());
        // Gives the returned shot a fixed acceleration along its new heading.
        accelerationPower = 0.1;
        deflected = true;
        markHurt();
        return true;
    }

    public boolean deflected() { return deflected; }
    @Override public net.minecraft.world.item.ItemStack getItem() { return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.FIRE_CHARGE); }
    /**
     * The volume is written only when present, and reading it back yields null when the key is
     * missing.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); output.putBoolean("Deflected", deflected); if (volume != null) output.store("TowerVolume", BoundingBox.CODEC, volume); }
    @Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); deflected = input.getBooleanOr("Deflected", false); volume = input.read("TowerVolume", BoundingBox.CODEC).orElse(null); }
}
