/*
 * Throwable projectile that renders as a dread fragment item and acts only on the server when it
 * hits something. If it is stuck in a wall while carrying riders, it places each rider at its own
 * position, pushes them with a random sideways and 0.7 upward velocity, and removes itself. An
 * entity hit after the first five ticks takes one point of SLUG_ABSOLUTE damage when the hardcore
 * setting is on and the target is a player. A living target that passes
 * NativeDreadFamilyRules.slugHit gets the dread plague and thrown damage, and then the slug is
 * removed.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.EntityUtil;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class NativeDreadSlug extends ThrowableProjectile implements ItemSupplier {
    public NativeDreadSlug(EntityType<? extends NativeDreadSlug> type, Level level) {
        super(type, level);
    }

    /**
     * No synced fields are declared, so the slug holds no state beyond what ThrowableProjectile
     * already keeps.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) { }

    @Override
    public ItemStack getItem() {
        return new ItemStack(NativeDreadMobFamily.FRAGMENT.get());
    }

    @Override
    protected void onHit(HitResult result) {
        // Client copies return at once, so damage, effects and removal happen only once, on the
        // server.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        if (isVehicle() && isInWall()) {
            for (Entity passenger : getPassengers()) {
                passenger.absSnapTo(getX(), getY(), getZ(), getYRot(), getXRot());
                passenger.setDeltaMovement(passenger.getDeltaMovement().add(
                        random.nextGaussian(), 0.7D, random.nextGaussian()));
            }
            discard();
        }
        if (tickCount > 5 && result instanceof EntityHitResult entityHit) {
            Entity hit = entityHit.getEntity();
            if (NativeShadowConfig.hardcore() && hit instanceof Player) {
                hit.hurtServer(server, new DamageSource(server.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                        .getOrThrow(NativeDreadMobFamily.SLUG_ABSOLUTE), this, getOwner()), 1.0F);
            }
            if (hit instanceof LivingEntity living
                    && NativeDreadFamilyRules.slugHit(tickCount, true, EntityUtil.isEntityDread(living))) {
                living.addEffect(new MobEffectInstance(NativeDreadPlague.holder(), 100));
                hit.hurtServer(server, damageSources().thrown(this, getOwner()), 6.0F);
                discard();
            }
        }
    }
}
