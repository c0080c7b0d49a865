/*
 * A hostile mob whose behaviour depends on its Species, built around a fuse counter that is synced
 * to clients. The Swell goal writes the shared swell field each tick, and tick() adds it, or a
 * fixed +1 once ignited, to the fuse. When the fuse reaches species.fuse, the mob detonates
 * through CreeponiaCombat.explode and removes itself. Lightning sets the charged flag, which
 * doubles blast power, and both the charged and ignited flags are saved. Per-species branches in
 * aiStep, damage immunity, fall handling, sounds and drops give each kind its own traits.
 */
package hu.belnevik.aoa.lane3.creeponia;

import static hu.belnevik.aoa.lane3.creeponia.CreeponiaCombat.aimed;
import static hu.belnevik.aoa.lane3.creeponia.CreeponiaCombat.blasterHit;
import static hu.belnevik.aoa.lane3.creeponia.CreeponiaCombat.explode;
import static hu.belnevik.aoa.lane3.creeponia.CreeponiaCombat.sound;

import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.hunter.OriginalMobProjectile;
import hu.belnevik.aoa.hunter.OriginalRangedAttacker;
import hu.belnevik.aoa.lane3.creeponia.CreeponiaCombat.Shot;
import hu.belnevik.aoa.lane3.creeponia.CreeponiaCombat.Species;
import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

public final class CreeponiaCreeper extends Monster implements OriginalRangedAttacker {
    /**
     * Fuse ticks so far, 0 to species.fuse. tick() writes it on the server, and fuse(partialTick)
     * reads it for interpolation.
     */
    private static final EntityDataAccessor<Integer> FUSE = SynchedEntityData.defineId(CreeponiaCreeper.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CHARGED = SynchedEntityData.defineId(CreeponiaCreeper.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IGNITED = SynchedEntityData.defineId(CreeponiaCreeper.class, EntityDataSerializers.BOOLEAN);
    public final Species species;
    /**
     * The FUSE value captured at the start of the current tick. It is the start point for
     * interpolation and shows when the counter first leaves zero.
     */
    private int previousFuse;
    /**
     * Per-tick fuse step, either +1 or -1, written by Swell. It starts at -1 so the fuse cannot
     * rise before the goal has run.
     */
    private int swell = -1;

    CreeponiaCreeper(EntityType<? extends CreeponiaCreeper> type, Level level, Species species) {
        super(type, level);
        this.species = species;
        // Experience is a tenth of the species health, truncated, so hp 45 gives 4.
        this.xpReward = (int)(species.hp / 10.0);
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(species.hp * 2.0);
        }
        // Runs after the hardcore change so the mob spawns at full health under the doubled
        // maximum.
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FUSE, 0);
        builder.define(CHARGED, false);
        builder.define(IGNITED, false);
    }

    boolean charged() {
        return entityData.get(CHARGED);
    }

    /**
     * Returns a fraction of the fuse, dividing by species.fuse - 2 so it reaches 1 two ticks
     * before detonation. For example, with fuse 30, moving from 14 to 15 at partialTick 0.5 gives
     * 14.5 / 28 ≈ 0.52.
     */
    float fuse(float partialTick) {
        return Mth.lerp(partialTick, previousFuse, entityData.get(FUSE)) / (species.fuse - 2.0F);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Swell holds the MOVE flag at priority 2, so while it runs the melee and stroll goals
        // below it cannot move the mob.
        goalSelector.addGoal(2, new Swell());
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Ocelot.class, 6.0F, 1.0, 1.2));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Tamed OriginalMinion entities are chosen as targets before attackers or players.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (entity, level) -> entity instanceof OriginalMinion minion && minion.isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private final class Swell extends Goal {
        private LivingEntity target;

        Swell() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The goal starts when the target is within 3 blocks (9 = 3²). It keeps running as
            // long as swell is positive.
            return swell > 0 || getTarget() != null && distanceToSqr(getTarget()) < 9.0;
        }

        @Override
        public void start() {
            // Stops walking and fixes the target for the whole run, even if getTarget() changes
            // later.
            getNavigation().stop();
            target = getTarget();
        }

        @Override
        public void stop() {
            target = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // 49 = 7², so the fuse keeps rising while the fixed target stays within 7 blocks and
            // in sight. Otherwise the fuse drains by one per tick.
            swell = target != null && distanceToSqr(target) <= 49.0 && getSensing().hasLineOfSight(target) ? 1 : -1;
        }
    }

    @Override
    public void tick() {
        // Runs on both sides. Only the server advances the fuse below, so clients just track the
        // synced value.
        previousFuse = entityData.get(FUSE);
        if (level() instanceof ServerLevel level && isAlive()) {
            // Ignition overrides swell, so an ignited mob keeps counting up and cannot defuse.
            int step = entityData.get(IGNITED) ? 1 : swell;
            // The primed sound plays only on the tick the counter first rises from zero.
            if (step > 0 && previousFuse == 0) {
                playSound(SoundEvents.CREEPER_PRIMED, 1.0F, 0.5F);
            }
            // Keeps the counter within 0..species.fuse. For example, with fuse 30, 29 + 1 gives 30
            // and the mob detonates. Returning there skips super.tick() for an entity that has
            // already been discarded.
            int clamp = Math.clamp(previousFuse + step, 0, species.fuse);
            entityData.set(FUSE, clamp);
            if (clamp == species.fuse) {
                detonate(level);
                return;
            }
        }
        super.tick();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        if (species == Species.WING) {
            // WING: on every third tick, pushes up by 0.3 and up to 0.05 sideways toward a
            // non-creative player within 15 blocks who is above it, so it climbs after them.
            Player nearestPlayer = level.getNearestPlayer(this, 15.0);
            if (nearestPlayer != null && !nearestPlayer.isCreative() && nearestPlayer.getY() > getY() && tickCount % 3 == 0) {
                setDeltaMovement(getDeltaMovement().add(Mth.clamp(nearestPlayer.getX() - getX(), -0.05, 0.05), 0.3, Mth.clamp(nearestPlayer.getZ() - getZ(), -0.05, 0.05)));
            }
        }
        if (species == Species.LOCK || species == Species.MAGIC) {
            Player nearestPlayer = level.getNearestPlayer(this, 20.0);
            // Returning here ends aiStep early, because this block is its last step.
            if (nearestPlayer == null || nearestPlayer.isCreative()) {
                return;
            }
            // About one tick in 120, LOCK jumps onto the player's exact position.
            if (species == Species.LOCK && random.nextInt(120) == 0) {
                setPos(nearestPlayer.getX(), nearestPlayer.getY(), nearestPlayer.getZ());
                playSound(sound("mob.creeperlock.teleport"), 1.0F, 1.0F);
            }
            // LOCK and MAGIC both fire an aimed Shot.CREEPER at the player about one tick in 70.
            if (random.nextInt(70) == 0) {
                playSound(sound("projectile.magic_creeper.shoot"), 1.0F, 1.0F);
                level.addFreshEntity(aimed(this, nearestPlayer, Shot.CREEPER));
            }
        }
    }

    private void detonate(ServerLevel level) {
        // A charged mob doubles the species power.
        float power = species.power * (entityData.get(CHARGED) ? 2 : 1);
        if (species == Species.PURPLE) {
            for (int i = 0; i < 3; i++) {
                // PURPLE adds three extra blasts at 0.8 of the power (power 3 gives 2.4 each).
                // Each is offset randomly by -1 to 2 on x and y and by -1 to 1 on z.
                explode(level, this, position().add(random.nextDouble() * 3.0 - 1.0, random.nextDouble() * 3.0 - 1.0, random.nextDouble() * 2.0 - 1.0), power / 1.25F);
            }
        }
        explode(level, this, position(), power);
        // Any active effects are copied into a cloud. The cloud starts at radius 2.5, shrinks by
        // 0.5 each time it applies, and shrinks by radius/duration per tick, reaching zero over
        // half its default duration.
        if (!getActiveEffects().isEmpty()) {
            AreaEffectCloud cloud = new AreaEffectCloud(level, getX(), getY(), getZ());
            cloud.setRadius(2.5F);
            cloud.setRadiusOnUse(-0.5F);
            cloud.setWaitTime(10);
            cloud.setDuration(cloud.getDuration() / 2);
            cloud.setRadiusPerTick(-cloud.getRadius() / cloud.getDuration());
            for (MobEffectInstance instance : getActiveEffects()) {
                cloud.addEffect(new MobEffectInstance(instance));
            }
            level.addFreshEntity(cloud);
        }
        // discard() removes the entity without dying, so a detonating mob runs no death drops.
        discard();
    }

    @Override
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        super.thunderHit(level, bolt);
        // The charged flag is kept permanently and saved, so later blasts stay doubled.
        entityData.set(CHARGED, true);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack itemInHand = player.getItemInHand(hand);
        // Any other item falls through to the default interaction.
        if (!itemInHand.is(Items.FLINT_AND_STEEL) && !itemInHand.is(Items.FIRE_CHARGE)) {
            return super.mobInteract(player, hand);
        }
        // Only the server sets IGNITED and uses up the item. Both sides return SUCCESS, so the use
        // counts as handled.
        if (level() instanceof ServerLevel) {
            entityData.set(IGNITED, true);
            playSound(SoundEvents.FLINTANDSTEEL_USE, 1.0F, 1.0F);
            if (itemInHand.is(Items.FLINT_AND_STEEL)) {
                // Flint and steel loses one durability, while a fire charge is used up.
                itemInHand.hurtAndBreak(1, player, hand.asEquipmentSlot());
            } else {
                itemInHand.consume(1, player);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        BlockPos pos = blockPosition();
        // Spawns only below species.belowY, outside peaceful, with a 10% roll. Block light must be
        // at most a random 0–7, so light 7 passes only one roll in eight. The block below must
        // also allow spawns.
        return getY() < species.belowY && level.getDifficulty() != Difficulty.PEACEFUL && random.nextFloat() < 0.1F
                && level().getBrightness(LightLayer.BLOCK, pos) <= random.nextInt(8)
                && level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), getType());
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Falling out of the world always hurts, even for immune species.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return false;
        }
        return switch (species) {
            // BONE ignores ranged damage, CAVE ignores explosions and LOCK ignores magic. The
            // default check still applies to each of them.
            case BONE -> OriginalBossHooks.isRangedDamage(source, this, 1.0F) || super.isInvulnerableTo(level, source);
            case CAVE -> source.is(DamageTypeTags.IS_EXPLOSION) || super.isInvulnerableTo(level, source);
            case LOCK -> OriginalBossHooks.isMagicDamage(source, this, 1.0F) || super.isInvulnerableTo(level, source);
            default -> super.isInvulnerableTo(level, source);
        };
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurtServer = super.hurtServer(level, source, amount);
        // For CAVE, one in three successful hits that are not fire causes a power 2 explosion at
        // its own position.
        if (hurtServer && species == Species.CAVE && !source.is(DamageTypeTags.IS_FIRE) && random.nextInt(3) == 0) {
            explode(level, this, position(), 2.0F);
        }
        return hurtServer;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // WING never takes fall damage, and falling does not add to its fuse.
        if (species == Species.WING) {
            return false;
        }
        boolean causeFallDamage = super.causeFallDamage(fallDistance, multiplier, source);
        // Adds 1.5 fuse ticks per block fallen, capped at species.fuse - 5, so a fall alone never
        // detonates the mob. For example, a 10-block fall adds 15, and a negative swell then
        // drains it.
        entityData.set(FUSE, Math.min(species.fuse - 5, entityData.get(FUSE) + (int)(fallDistance * 1.5)));
        return causeFallDamage;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // FUSE is not saved, so a reload restarts the counter at 0. A saved ignited flag makes it
        // count up again.
        output.putBoolean("CreeponiaCharged", entityData.get(CHARGED));
        output.putBoolean("CreeponiaIgnited", entityData.get(IGNITED));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(CHARGED, input.getBooleanOr("CreeponiaCharged", false));
        entityData.set(IGNITED, input.getBooleanOr("CreeponiaIgnited", false));
    }

    @Override
    public LivingEntity actor() {
        return this;
    }

    @Override
    public void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity entity) {
        // Passes 7.0F to blasterHit, and a power 2 explosion at the projectile follows only when
        // that call returns true.
        if (level() instanceof ServerLevel level && blasterHit(level, projectile, this, entity, 7.0F)) {
            explode(level, this, projectile.position(), 2.0F);
        }
    }

    @Override
    public void onProjectileBlockImpact(OriginalMobProjectile projectile, BlockHitResult result) {
        if (level() instanceof ServerLevel level) {
            // Hitting a block always explodes the projectile with power 2.
            explode(level, this, projectile.position(), 2.0F);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // BONE uses the skeleton ambient sound half the time.
        return species == Species.BONE && random.nextBoolean() ? SoundEvents.SKELETON_AMBIENT : sound("mob.creepoid.living");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return species == Species.BONE ? SoundEvents.SKELETON_HURT : sound("mob.creepoid.hit");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return sound("mob.creepoid.death");
    }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // KING may also drop the outlaw disc, and every species then uses the loot table path
        // built from species.id.
        if (species == Species.KING) {
            CreeponiaOutlaw.drop(this, level, source);
        }
        OriginalMobLoot.drop(this, level, source, recentlyHit, "entities/mobs/creeponia/" + species.id, true);
    }
}
