/*
 * Defines a squid mob that spreads the coralium plague and shoots ink projectiles at nearby
 * players. register() must run during setup so that the ink entity is registered and the attribute
 * listener is attached before attributes are built. On each server tick aiStep picks a nearby
 * player who is not in creative mode as the target. RangedAttackGoal then calls
 * performRangedAttack, and any contact through doPush applies the plague.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.ICoraliumEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

public final class NativeCoraliumSquid extends Squid implements ICoraliumEntity, RangedAttackMob
{
    /**
     * The type is registered lazily under the id coraliumsquid, so TYPE.get() works only after the
     * registry has fired.
     */
    public static final RegistryObject<EntityType<NativeCoraliumSquid>> TYPE = NativeAbyssalPort.ENTITY_TYPES
        .register("coraliumsquid", () -> EntityType.Builder.of(NativeCoraliumSquid::new, MobCategory.WATER_CREATURE)
            .sized(0.8F, 0.8F).clientTrackingRange(5).updateInterval(3)
            .build(NativeAbyssalPort.ENTITY_TYPES.key("coraliumsquid")));

    public NativeCoraliumSquid(EntityType<? extends NativeCoraliumSquid> type, Level world)
    {
        super(type, world);
    }

    public static void register()
    {
        NativeCoraliumInk.register();
        // Reuses the plain squid attribute set, so health and speed match a vanilla squid.
        EntityAttributeCreationEvent.BUS.addListener(event -> event.put(TYPE.get(), Squid.createAttributes().build()));
    }

    protected void registerGoals()
    {
        super.registerGoals();
        // Priority 1 ranged attack with speed factor 0.6, firing every 80 ticks at targets within
        // 8 blocks.
        goalSelector.addGoal(1, new RangedAttackGoal(this, 0.6, 80, 8.0F));
    }

    public void aiStep()
    {
        super.aiStep();

        if (level() instanceof ServerLevel world)
        {
            // A target is picked within 7 blocks but dropped only beyond 8, so a player standing 7
            // to 8 blocks away stays targeted instead of flickering in and out.
            Player nearest = world.getNearestPlayer(getX(), getY(), getZ(), 7.0, false);

            if (nearest != null && !nearest.getAbilities().instabuild)
            {
                setTarget(nearest);
            }

            if (getTarget() instanceof Player && distanceTo(getTarget()) > 8.0F)
            {
                setTarget(null);
            }
        }
    }

    protected void doPush(Entity entity)
    {
        // Any living entity pushed against that is not immune gets 100 ticks of plague, and the
        // effect is applied only on the server.
        if (entity instanceof LivingEntity living && !NativeCoraliumPlague.immune(living)
            && level() instanceof ServerLevel)
        {
            living.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 100));
        }

        super.doPush(entity);
    }

    public void performRangedAttack(LivingEntity target, float power)
    {
        if (!(level() instanceof ServerLevel world))
        {
            return;
        }

        NativeCoraliumInk ink = NativeCoraliumInk.TYPE.get().create(world, EntitySpawnReason.TRIGGERED);
        ink.setOwner(this);
        ink.absSnapTo(getX(), getEyeY() - 0.1, getZ());
        double x = target.getX() - getX();
        double z = target.getZ() - getZ();
        double y = target.getEyeY() - 1.100000023841858 - ink.getY();
        // The upward term raises the aim by a fifth of the horizontal distance to arc the shot,
        // e.g. a target 5 blocks away adds 1.0. The shot speed is 1.6 and the spread is 12.
        ink.shoot(x, y + Math.sqrt(x * x + z * z) * 0.2, z, 1.6F, 12.0F);
        // Pitch runs from about 0.83 to 1.25 as the random divisor ranges from 1.2 down to 0.8.
        playSound(SoundEvents.SQUID_AMBIENT, 1.0F, 1.0F / (random.nextFloat() * 0.4F + 0.8F));
        world.addFreshEntity(ink);
    }

    public boolean hurtServer(ServerLevel world, DamageSource source, float damage)
    {
        // Plague damage and hits from any coralium entity are ignored, so infected mobs cannot
        // harm each other.
        if (source.is(NativeCoraliumPlague.DAMAGE) || source.getEntity() instanceof ICoraliumEntity)
        {
            return false;
        }

        return super.hurtServer(world, source, damage);
    }
}
