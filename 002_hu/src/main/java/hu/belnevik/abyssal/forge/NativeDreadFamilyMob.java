/*
 * Runs one configurable monster class for the five dread-family kinds, with the Kind passed to the
 * constructor choosing stats, goals, sounds and special behaviour. Goals are installed in the
 * constructor once kind is set, and ranged kinds then swap between a melee and a ranged goal in
 * aiStep by target distance. The server-side aiStep also merges crowds of smaller kinds into
 * larger ones and makes ranged kinds breed new mobs on a tick schedule, while die splits larger
 * kinds back into smaller ones. Counting, spawn and merge decisions are delegated to
 * NativeDreadFamilyRules.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.EntityUtil;
import com.welvadex.abyssalcraft.api.entity.IDreadEntity;

import java.time.LocalDate;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeDreadFamilyMob extends Monster implements IDreadEntity, RangedAttackMob {
    /**
     * Bit 1 of this synced byte carries the server's climbing state to clients, where onClimbable
     * reads it.
     */
    private static final EntityDataAccessor<Byte> CLIMBING = SynchedEntityData.defineId(
            NativeDreadFamilyMob.class, EntityDataSerializers.BYTE);
    private static final Identifier HALLOWEEN = Identifier.parse("abyssalcraft:dreadling_halloween_attack");

    private final NativeDreadFamilyRules.Kind kind;
    private final MeleeAttackGoal melee;
    private final RangedAttackGoal ranged;
    /**
     * Null until aiStep first picks a mode for a ranged kind, so the first target always installs
     * a goal.
     */
    private Boolean rangedMode;

    /**
     * Mob's constructor calls registerGoals before kind is assigned, so goals are added here
     * instead and registerGoals is empty. In hardcore mode max health and attack damage are
     * doubled and health is refilled to the new maximum. The melee goal only strikes when the
     * cooldown allows and the target is inside the custom reach. The ranged goal attacks within 8
     * blocks for GREATER and 15 for BEAST.
     */
    public NativeDreadFamilyMob(EntityType<? extends NativeDreadFamilyMob> type, Level level, NativeDreadFamilyRules.Kind kind) { super(type, level); this.kind = kind; xpReward = 5; if (kind.climbing()) navigation = new WallClimberNavigation(this, level); if (NativeShadowConfig.hardcore()) { getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2.0); getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.damage * 2.0); setHealth(getMaxHealth()); } melee = new MeleeAttackGoal(this, 0.35, true) { @Override protected boolean canPerformAttack(final LivingEntity target) { return isTimeToAttack() && isWithinMeleeAttackRange(target); } }; ranged = new RangedAttackGoal(this, 0.4, 20, kind == NativeDreadFamilyRules.Kind.GREATER ? 8 : 15); installGoals(); }
    public NativeDreadFamilyRules.Kind kind() { return kind; }
    /**
     * Measures to the target's feet height. Example: width 0.6 against a 0.6-wide target gives a
     * reach of 2.04 squared, about 1.43 blocks.
     */
    public boolean isWithinMeleeAttackRange(final LivingEntity target) { return distanceToSqr(target.getX(), target.getBoundingBox().minY, target.getZ()) <= NativeDreadFamilyRules.meleeReachSquared(getBbWidth(), target.getBbWidth()); }
    public static AttributeSupplier.Builder attributes(final NativeDreadFamilyRules.Kind kind) { return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, kind.health).add(Attributes.ATTACK_DAMAGE, kind.damage).add(Attributes.MOVEMENT_SPEED, kind.speed).add(Attributes.KNOCKBACK_RESISTANCE, kind.knockback); }
    @Override protected void registerGoals() { }

    /**
     * Ranged kinds get no attack goal here, because aiStep adds melee or ranged at priority 2.
     * GOLEM shifts its movement and look goals one priority lower, reveals its attacker only to
     * golems of its own kind, and targets abygolems before players.
     */
    private void installGoals() { if (!kind.ranged()) goalSelector.addGoal(2, melee); final int restrict = kind == NativeDreadFamilyRules.Kind.GOLEM ? 4 : 3; final int stroll = kind == NativeDreadFamilyRules.Kind.GOLEM ? 5 : 4; final int look = kind == NativeDreadFamilyRules.Kind.GOLEM ? 6 : 5; final double speed = kind == NativeDreadFamilyRules.Kind.GREATER ? 0.4 : 0.35; goalSelector.addGoal(restrict, new MoveTowardsRestrictionGoal(this, speed)); goalSelector.addGoal(stroll, new RandomStrollGoal(this, speed)); goalSelector.addGoal(look, new RandomLookAroundGoal(this)); goalSelector.addGoal(look, new LookAtPlayerGoal(this, Player.class, 8.0F)); final HurtByTargetGoal hurt = new HurtByTargetGoal(this) { @Override protected void alertOther(final Mob other, final LivingEntity target) { if (other instanceof final NativeDreadFamilyMob dread && dread.kind == NativeDreadFamilyMob.this.kind) super.alertOther(other, target); } }; if (kind == NativeDreadFamilyRules.Kind.GOLEM) hurt.setAlertOthers(); targetSelector.addGoal(1, hurt); if (kind == NativeDreadFamilyRules.Kind.GOLEM) targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, (livingEntity, serverLevel) -> BuiltInRegistries.ENTITY_TYPE.getKey(livingEntity.getType()).equals(Identifier.parse("abyssalcraft:abygolem")))); targetSelector.addGoal(kind == NativeDreadFamilyRules.Kind.GOLEM ? 3 : 2, new NearestAttackableTargetGoal<>(this, Player.class, true)); }
    @Override protected void defineSynchedData(final SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(CLIMBING, (byte) 0); }
    /**
     * The kind null checks matter because the superclass constructor can call these overrides
     * before kind is assigned.
     */
    @Override public boolean onClimbable() { return kind != null && kind.climbing() && (entityData.get(CLIMBING) & 1) != 0; }
    @Override protected int decreaseAirSupply(final int air) { return kind != null && kind.climbing() ? air : super.decreaseAirSupply(air); }
    @Override public boolean causeFallDamage(final double distance, final float multiplier, final DamageSource source) { return kind != null && kind.climbing() ? false : super.causeFallDamage(distance, multiplier, source); }
    /**
     * Recomputed every server tick from horizontalCollision, so the flag clears as soon as the mob
     * stops pressing against a wall.
     */
    @Override public void tick() { super.tick(); if (!level().isClientSide() && kind.climbing()) entityData.set(CLIMBING, (byte) (horizontalCollision ? 1 : 0)); }

    /**
     * Climbing kinds refuse to spawn when four or more of their own kind are already within 32
     * blocks.
     */
    @Override public boolean checkSpawnRules(final LevelAccessor level, final EntitySpawnReason reason) { return (!kind.climbing()
            || level().getEntitiesOfClass(NativeDreadFamilyMob.class, getBoundingBox().inflate(32.0),
                    mob -> mob.kind == kind).size() < 4) && super.checkSpawnRules(level, reason); }
    private void plague(final LivingEntity entity) { if (!EntityUtil.isEntityDread(entity)) entity.addEffect(new MobEffectInstance(NativeDreadPlague.holder(), 100)); }
    /**
     * Adds a second hit of the HARDCORE_MELEE damage type, only against players in hardcore mode.
     * Example: GREATER with a configured damage of 0.5 deals 3.0 × max(1, 0.5) = 3.0.
     */
    private void hardcoreHit(final ServerLevel level, final Entity target) { if (NativeShadowConfig.hardcore() && target instanceof Player) target.hurtServer(level, new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(NativeShadowMob.HARDCORE_MELEE), this), (float) kind.hardcoreExtra() * (float) Math.max(1.0, NativeShadowConfig.damage())); }
    /**
     * GOLEM deals its extra hit before the normal attack, whatever the result. Other kinds apply
     * the plague only when the normal hit landed, then the extra hit.
     */
    @Override public boolean doHurtTarget(final ServerLevel level, final Entity target) { if (kind == NativeDreadFamilyRules.Kind.GOLEM) hardcoreHit(level, target); final boolean hit = super.doHurtTarget(level, target); if (kind != NativeDreadFamilyRules.Kind.GOLEM) { if (hit && target instanceof final LivingEntity living) plague(living); hardcoreHit(level, target); } return hit; }

    /**
     * Alive and not-removed filters keep mobs already discarded by a merge earlier in this tick
     * from being counted again.
     */
    private List<NativeDreadFamilyMob> nearby(final NativeDreadFamilyRules.Kind wanted, final double range) { return level().getEntitiesOfClass(NativeDreadFamilyMob.class, getBoundingBox().inflate(range),
            mob -> mob.kind == wanted && mob.isAlive() && !mob.isRemoved()); }
    /**
     * The child takes this mob's position and rotation. It returns false when creation or adding
     * fails, so merge can leave the old mobs in place.
     */
    private boolean spawn(final ServerLevel level, final NativeDreadFamilyRules.Kind wanted) { final NativeDreadFamilyMob child = NativeDreadMobFamily.type(wanted).create(level, EntitySpawnReason.BREEDING); if (child == null) return false; child.absSnapTo(getX(), getY(), getZ(), getYRot(), getXRot()); return level.addFreshEntity(child); }
    /**
     * Discards the first five list entries and then this mob, only after the merged result
     * spawned. Callers rely on the merge rules to guarantee at least five entries.
     */
    private void merge(final ServerLevel level, final List<NativeDreadFamilyMob> old, final NativeDreadFamilyRules.Kind result) { if (spawn(level, result)) { for (int i = 0; i < 5; i++) old.get(i).discard(); discard(); } }

    /**
     * Goals are only re-added when the chosen mode changes, which avoids resetting the goal every
     * tick. A merge can discard this mob, yet the later checks in the same call still run.
     */
    @Override public void aiStep() { super.aiStep(); if (!(level() instanceof final ServerLevel level) || isRemoved() || !isAlive()) return; if (kind.ranged() && getTarget() != null) { final LivingEntity target = getTarget(); final boolean strongMode = NativeDreadFamilyRules.ranged(distanceToSqr(target), target instanceof Ghast, target.getY(), getY()); if (rangedMode == null || rangedMode != strongMode) { goalSelector.removeGoal(melee); goalSelector.removeGoal(ranged); goalSelector.addGoal(2, strongMode ? ranged : melee); rangedMode = strongMode; } } if (kind == NativeDreadFamilyRules.Kind.SPAWN) { final List<NativeDreadFamilyMob> young = nearby(NativeDreadFamilyRules.Kind.SPAWN, 2.0); if (NativeDreadFamilyRules.mergeSmall(young.size(), nearby(NativeDreadFamilyRules.Kind.GREATER, 32.0).size())) merge(level, young, NativeDreadFamilyRules.Kind.GREATER); } if (kind == NativeDreadFamilyRules.Kind.GREATER) { final List<NativeDreadFamilyMob> greater = nearby(NativeDreadFamilyRules.Kind.GREATER, 5.0); if (NativeDreadFamilyRules.mergeGreater(greater.size(), nearby(NativeDreadFamilyRules.Kind.BEAST, 32.0).size())) merge(level, greater, NativeDreadFamilyRules.Kind.BEAST); } if (kind.ranged()) { if (NativeDreadFamilyRules.smallBirth(kind, tickCount, nearby(NativeDreadFamilyRules.Kind.SPAWN, 32.0).size())) spawn(level, NativeDreadFamilyRules.Kind.SPAWN); if (NativeDreadFamilyRules.greaterBirth(kind, tickCount, nearby(NativeDreadFamilyRules.Kind.GREATER, 32.0).size())) spawn(level, NativeDreadFamilyRules.Kind.GREATER); } }
    /**
     * The dead check keeps a repeated die call from spawning the split children twice. GREATER
     * splits into two SPAWN and BEAST into two GREATER.
     */
    @Override public void die(final DamageSource source) { if (level() instanceof final ServerLevel level && !dead) { if (kind == NativeDreadFamilyRules.Kind.GREATER) { spawn(level, NativeDreadFamilyRules.Kind.SPAWN); spawn(level, NativeDreadFamilyRules.Kind.SPAWN); } else if (kind == NativeDreadFamilyRules.Kind.BEAST) { spawn(level, NativeDreadFamilyRules.Kind.GREATER); spawn(level, NativeDreadFamilyRules.Kind.GREATER); } } super.die(source); }

    @Override
    public void performRangedAttack(final LivingEntity target, final float velocity) {
        // Only GREATER and BEAST fire, and only on the server.
        if (!kind.ranged() || !(level() instanceof final ServerLevel level)) return;
        final NativeDreadSlug slug = NativeDreadMobFamily.SLUG.get().create(level, EntitySpawnReason.TRIGGERED);
        if (slug == null) return;
        slug.setOwner(this);
        slug.setPos(getX(), getEyeY() - 0.1, getZ());
        final double dx = target.getX() - getX();
        final double dz = target.getZ() - getZ();
        // Aims at a point 1.1 below the target's eyes and raises it by 0.2 per block of horizontal
        // distance to arc over range. Example: a target 10 blocks away gains 2.0 of height.
        slug.shoot(dx, target.getEyeY() - 1.1f - slug.getY() + ((float) Math.sqrt(dx * dx + dz * dz)) * 0.2f, dz, 1.6f, 12.0f);
        // The pitch falls between about 0.83 and 1.25 because the divisor ranges from 0.8 to 1.2.
        playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f / (random.nextFloat() * 0.4f + 0.8f));
        level.addFreshEntity(slug);
    }

    /**
     * On the halloween flag, DREADLING and GOLEM with an empty head slot have a 25% chance of a
     * carved pumpkin, one in ten of those a jack o'lantern, and never drop it. DREADLING removes
     * its bonus modifier first so a repeated call cannot add the same id twice, and gains 3 attack
     * damage only on that day.
     */
    @Override
    public SpawnGroupData finalizeSpawn(final ServerLevelAccessor level, final DifficultyInstance difficulty, final EntitySpawnReason reason, final SpawnGroupData data) { final SpawnGroupData group = super.finalizeSpawn(level, difficulty, reason, data); if (kind == NativeDreadFamilyRules.Kind.DREADLING || kind == NativeDreadFamilyRules.Kind.GOLEM) { final LocalDate now = LocalDate.now(); final boolean halloween = now.getMonthValue() == 10 && now.getDayOfMonth() == 31; if (getItemBySlot(EquipmentSlot.HEAD).isEmpty() && halloween && random.nextFloat() < 0.25f) { setItemSlot(EquipmentSlot.HEAD, new ItemStack(random.nextFloat() < 0.1f ? Blocks.JACK_O_LANTERN : Blocks.CARVED_PUMPKIN)); setDropChance(EquipmentSlot.HEAD, 0.0f); } if (kind == NativeDreadFamilyRules.Kind.DREADLING) { final AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE); damage.removeModifier(HALLOWEEN); if (halloween) damage.addPermanentModifier(new AttributeModifier(HALLOWEEN, 3.0, AttributeModifier.Operation.ADD_VALUE)); } } return group; }

    /**
     * Example: GREATER yields 0.4 to 1.6 and BEAST 0.1 to 1.3, lower than other kinds.
     */
    @Override public float getVoicePitch() { return kind == NativeDreadFamilyRules.Kind.GREATER ? random.nextFloat() - random.nextFloat() * 0.2f + 0.6f : kind == NativeDreadFamilyRules.Kind.BEAST ? random.nextFloat() - random.nextFloat() * 0.2f + 0.3f : super.getVoicePitch(); }
    /**
     * DREADLING uses vanilla zombie sounds. GOLEM and the spawn kinds use named sounds through
     * NativeDreadMobFamily.sound, as do the hurt and death sounds below.
     */
    @Override protected SoundEvent getAmbientSound() { return kind == NativeDreadFamilyRules.Kind.DREADLING ? SoundEvents.ZOMBIE_AMBIENT : NativeDreadMobFamily.sound(kind == NativeDreadFamilyRules.Kind.GOLEM ? "golem.idle" : "dreadspawn.idle"); }
    @Override protected SoundEvent getHurtSound(final DamageSource source) { return kind == NativeDreadFamilyRules.Kind.DREADLING ? SoundEvents.ZOMBIE_HURT : NativeDreadMobFamily.sound(kind == NativeDreadFamilyRules.Kind.GOLEM ? "golem.hit" : "dreadspawn.hit"); }
    @Override protected SoundEvent getDeathSound() { return kind == NativeDreadFamilyRules.Kind.DREADLING ? SoundEvents.ZOMBIE_DEATH : NativeDreadMobFamily.sound(kind == NativeDreadFamilyRules.Kind.GOLEM ? "golem.death" : "dreadspawn.death"); }
    @Override protected void playStepSound(final BlockPos pos, final BlockState state) { playSound(SoundEvents.ZOMBIE_STEP, 0.15f, 1.0f); }
}
