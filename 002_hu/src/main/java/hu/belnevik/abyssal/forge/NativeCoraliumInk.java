/*
 * The ink a coralium squid spits: a thrown projectile shown as an ink sac. A living entity it
 * hits takes one point of the owner's mob damage and, unless immune, 100 ticks of the Coralium
 * plague; the ink is gone after any hit.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.RegistryObject;

public final class NativeCoraliumInk extends ThrowableProjectile implements ItemSupplier {
    public static final RegistryObject<EntityType<NativeCoraliumInk>> TYPE = NativeAbyssalPort.ENTITY_TYPES
        .register("coraliumink", () -> EntityType.Builder.<NativeCoraliumInk>of(NativeCoraliumInk::new, MobCategory.MISC)
            .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10)
            .build(NativeAbyssalPort.ENTITY_TYPES.key("coraliumink")));

    public NativeCoraliumInk(EntityType<? extends NativeCoraliumInk> type, Level world) {
        super(type, world);
    }

    /** Reading TYPE runs the static registration. */
    public static void register() {}

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public ItemStack getItem() { return new ItemStack(Items.INK_SAC); }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (level() instanceof ServerLevel world && hit.getEntity() instanceof LivingEntity target && target != getOwner()) {
            LivingEntity owner = getOwner() instanceof LivingEntity living ? living : null;
            target.hurtServer(world, damageSources().mobProjectile(this, owner), 1.0F);
            if (!NativeCoraliumPlague.immune(target)) target.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 100));
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!level().isClientSide()) discard();
    }
}
