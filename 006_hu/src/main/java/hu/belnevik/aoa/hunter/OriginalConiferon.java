/*
 * Defines a boss monster that fights tamed minions and players in melee, poisons and drags its
 * target, and shows a boss bar to players who can see it. The target goals pick a target, and
 * aiStep and doHurtTarget then add effects and velocity to it. A static vines callback is shared
 * by every instance. It must be installed before any instance targets a server player, or aiStep
 * throws. The boss bar is created on first sight, refreshed each server tick, and emptied when the
 * entity is removed.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaDamage;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public final class OriginalConiferon extends Monster implements OriginalAoABoss {
	/** Delivers the vines effect to a player; must be installed by the primary mod. */
	private static BiConsumer<ServerPlayer, Integer> vinesSender;

	/** Installs the sender used to apply vines to players. */
	public static void installVinesSender(BiConsumer<ServerPlayer, Integer> sender) {
		// Rejects null at install time, so a later call can only fail by never being installed.
		vinesSender = Objects.requireNonNull(sender);
	}

	/** Fails fast when no vines sender has been installed. */
	public static void requireVinesSender() {
		if (vinesSender == null) {
			// Thrown from aiStep the first time a server player is picked for vines without a
			// sender, which aborts that entity's tick.
			throw new IllegalStateException("Primary must bind OriginalConiferon.installVinesSender(AoaWire::vines) before server start");
		}
	}

	private ServerBossEvent bossEvent;

	public OriginalConiferon(EntityType<? extends OriginalConiferon> type, Level level) {
		super(type, level);
		this.xpReward = 410;
		// Base values are raised before setHealth, so the health copied from getMaxHealth reflects
		// the 8000 when this flag is on.
		if (OriginalHunters.HARDCORE.get()) {
			this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(8000);
			this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(37.5d);
		}
		// Needed because health was set before the max-health base changed; otherwise a hardcore
		// spawn would start below its new maximum.
		this.setHealth(this.getMaxHealth());
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(1, new FloatGoal(this));
		this.goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
		this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0D));
		this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
		this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
		// A lower number wins, so tamed minions take priority over retaliation and players.
		this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (living, ctx) -> ((TamableAnimal) living).isTame()));  // only tamed minions
		this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public void travel(Vec3 vec) {
		OriginalHunterTravel.travel(this, vec, false, () -> this.setSharedFlag(Entity.FLAG_FALL_FLYING, false));
	}

	@Override
	public void calculateEntityAnimation(boolean flying) {
		// Horizontal distance moved since last tick, times 4 and clamped to 1: moving 0.1 blocks
		// gives 0.4, and 0.25 blocks or more gives full walk speed.
		float f = (float) Math.sqrt((this.getX() - this.xo) * (this.getX() - this.xo) + (this.getZ() - this.zo) * (this.getZ() - this.zo)) * 4;
		this.walkAnimation.update(Math.min(f, 1), 0.4f, 1.0f);
	}

	@Override
	public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
		// Checked before everything else so that void damage always applies, even if the source
		// also matches the gun rule.
		if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
			return false;
		}
		// Only damage that is both gun-typed and a projectile is ignored; other gun damage falls
		// through to the default checks.
		if (source.is(AoaDamage.GUN) && source.is(DamageTypeTags.IS_PROJECTILE)) {
			return true;
		}
		return super.isInvulnerableTo(level, source);
	}

	// 1/300 chance per tick to poison the target and send vines to a player target; pulls the target toward the mob unless it sneaks
	@Override
	public void aiStep() {
		super.aiStep();
		LivingEntity target = this.getTarget();
		if (target == null)
			return;
		if (this.random.nextInt(300) == 0) {
			// Poison is applied only on the server; the pull below runs on both sides.
			if (!this.level().isClientSide())
				target.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0, true, true));
			if (target instanceof ServerPlayer serverPlayer) {
				OriginalConiferon.requireVinesSender();
				OriginalConiferon.vinesSender.accept(serverPlayer, 70);
			}
		}
		if (!target.isShiftKeyDown()) {
			// Moves the target a fixed 0.029 per tick along each axis toward this mob, based only
			// on direction and not distance; an axis where both positions are equal gets no push.
			target.push(Math.signum(this.getX() - target.getX()) * 0.029d, 0, Math.signum(this.getZ() - target.getZ()) * 0.029d);
		}
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity entity) {
		boolean damaged = super.doHurtTarget(level, entity);
		if (damaged && entity instanceof LivingEntity target) {
			// Starts at full strength and subtracts resistance: 0.4 resistance leaves 0.6, and 1.0
			// cancels the knockback entirely.
			double knockbackResistanceFactor = 1.0d;
			AttributeInstance knockbackResistance = target.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
			if (knockbackResistance != null) {
				knockbackResistanceFactor -= knockbackResistance.getValue();
			}
			target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 140, 2, true, true));
			Vec3 velocity = this.getDeltaMovement();
			// Knockback scales this mob's own motion, so a standing attacker pushes nothing.
			// Example: x velocity 0.1 with factor 0.6 gives 0.1 × 10.5 × 0.6 = 0.63.
			entity.push(velocity.x * 10.5d * knockbackResistanceFactor, velocity.y * 0.5d * knockbackResistanceFactor, velocity.z * 10.5d * knockbackResistanceFactor);
			entity.syncVelocity = true;
		}
		return damaged;
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return OriginalAncientCavernMobs.sound("mob.coniferon.living");
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return OriginalAncientCavernMobs.sound("mob.coniferon.hit");
	}

	@Override
	protected SoundEvent getDeathSound() {
		return OriginalAncientCavernMobs.sound("mob.coniferon.death");
	}

	@Override
	public int getMaxSpawnClusterSize() {
		// Natural spawns place this boss alone.
		return 1;
	}

	@Override
	public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
		// All four checks must pass: not peaceful; a random roll at or below SPAWN_FACTOR, so 0.25
		// passes about a quarter of the time; block light no higher than a roll of 0 to 7, so
		// light 0 always passes and 8 or more never does; and a valid spawn block below.
		return level.getDifficulty() != Difficulty.PEACEFUL
				&& !(this.random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get())
				&& this.level().getBrightness(LightLayer.BLOCK, this.blockPosition()) <= this.random.nextInt(8)
				&& this.level().getBlockState(this.blockPosition().below())
						.isValidSpawn(this.level(), this.blockPosition().below(), this.getType());
	}

	@Override
	protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {
		OriginalMobLoot.drop(this, level, source, recentlyHit, "entities/bosses/coniferon", true);
	}

	public boolean startRiding(Entity entity, boolean forced, boolean sendEvent) {
		// Declared without @Override but always returns false, so this mob never starts riding
		// anything.
		return false;
	}

	@Override
	public boolean canUsePortal(boolean allowed) {
		return false;
	}

	@Override
	public void setTarget(LivingEntity target) {
		// A null target still reaches super, so clearing the target keeps working.
		if (target != null && OriginalBossHooks.isAoABoss(target))
			return;  // boss vs boss
		super.setTarget(target);
	}

	@Override
	public Identifier getBossBarTexture() {
		return AoaLegacy.id("textures/gui/bossbars/coniferon.png");
	}

	@Override
	public SoundEvent getBossMusic() {
		return OriginalAncientCavernMobs.sound("music.coniferon");
	}

	public ServerBossEvent bossEvent() {
		// Created on first need, so the boss bar only exists once a player has started seeing this
		// mob.
		if (this.bossEvent == null)
			this.bossEvent = new ServerBossEvent(this.getUUID(), this.getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
		return this.bossEvent;
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide()) {
			if (this.tickCount == 1)
				OriginalBossHooks.clientFirstTick(this);
		} else if (this.bossEvent != null) {
			this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
			this.bossEvent.setName(this.getDisplayName());
		}
	}

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		// Progress is set before adding the player, so a new viewer gets the current health
		// fraction.
		this.bossEvent().setProgress(this.getHealth() / this.getMaxHealth());
		this.bossEvent().addPlayer(player);
	}

	@Override
	public void stopSeenByPlayer(ServerPlayer player) {
		super.stopSeenByPlayer(player);
		if (this.bossEvent != null)
			this.bossEvent.removePlayer(player);
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Clears every viewer before removal so no player keeps a stale bar.
		if (this.bossEvent != null)
			this.bossEvent.removeAllPlayers();
		super.remove(reason);
	}
}
