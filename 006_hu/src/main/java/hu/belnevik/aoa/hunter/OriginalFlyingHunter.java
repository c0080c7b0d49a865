/*
 * Builds a flying hunter. It installs FlightMove as its move control and registers the non-melee
 * flight goals, whose Attack calls performRangedAttack here. Shots report back through the
 * projectile impact callbacks. The ANEMIA kind explodes on impact, drains player energy and
 * ignores blaster damage. Movement uses OriginalFlightTravel, and the mob takes no fall damage,
 * makes no steps and cannot climb. The server discards it in peaceful difficulty.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.PlayerResources;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flying hunter entity that shoots projectiles at its target, flies with its own move control
 * and takes no fall damage.
 */
public final class OriginalFlyingHunter extends OriginalHunterMob implements RangedAttackMob, OriginalRangedAttacker,
	OriginalFlightGoals.Actor {
	/**
	 * Synced to clients. It must be defined in defineSynchedData before isShooting or
	 * setSwingingArms touch it.
	 */
	private static final EntityDataAccessor<Boolean> SHOOTING = SynchedEntityData.defineId(
		OriginalFlyingHunter.class, EntityDataSerializers.BOOLEAN);
	/** Damage types counted as blaster damage. */
	public static final TagKey<DamageType> BLASTER_DAMAGE = TagKey.create(Registries.DAMAGE_TYPE,
		AoaLegacy.id("legacy_blaster_damage"));

	public OriginalFlyingHunter(EntityType<? extends OriginalHunterMob> type, Level level, OriginalHunters.Kind kind) {
		super(type, level, kind);
		moveControl = new OriginalFlightGoals.FlightMove(this);
		// Hardcore sets base armor to 125% of the kind's armor, so 8 becomes 10.
		if (OriginalHunters.HARDCORE.get()) {
			getAttribute(Attributes.ARMOR).setBaseValue(kind.armor() * 1.25D);
		}
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(SHOOTING, false);
	}

	public boolean isShooting() {
		return entityData.get(SHOOTING);
	}

	public void setSwingingArms(boolean swingingArms) {
		entityData.set(SHOOTING, swingingArms);
	}

	@Override
	public void addFlightGoal(int priority, Goal goal) {
		goalSelector.addGoal(priority, goal);
	}

	@Override
	public void addFlightTarget(int priority, Goal goal) {
		targetSelector.addGoal(priority, goal);
	}

	@Override
	protected void registerGoals() {
		OriginalFlightGoals.register(this);
	}

	protected PathNavigation createNavigation(Level level) {
		return new FlyingPathNavigation(this, level);
	}

	/**
	 * Each call builds a fresh FlyingPathNavigation, so nothing set on a returned navigation
	 * carries over to the next call.
	 */
	@Override
	public PathNavigation getNavigation() {
		return new FlyingPathNavigation(this, level());
	}

	@Override
	public void setTarget(LivingEntity target) {
		// An untamed minion is refused and the current target is kept. Each accepted target resets
		// the idle counter.
		if (target instanceof OriginalMinion minion && !minion.isTame()) {
			return;
		}
		super.setTarget(target);
		setNoActionTime(0);
	}

	@Override
	public OriginalFlyingHunter actor() {
		return this;
	}

	@Override
	public void performRangedAttack(LivingEntity target, float distanceFactor) {
		OriginalFlyingShot shot = new OriginalFlyingShot(this);
		double dx = target.getX() - shot.getX();
		double dz = target.getZ() - shot.getZ();
		// The shot aims at one third of the target's height. lift adds 5% of the horizontal
		// distance, for example 1 block at 20 blocks away.
		double dy = target.getBoundingBox().minY + target.getBbHeight() / 3.0F - shot.getY();
		double lift = (float) Math.sqrt(dx * dx + dz * dz) * 0.05D;
		if (kind == OriginalHunters.Kind.MODULO) {
			level().playSound(null, getX(), getY(), getZ(), OriginalHunters.ILLUSION_SMG_FIRE.get(),
				SoundSource.HOSTILE, 1.0F, 1.0F);
		}
		// The shot speed is 1.6 and the spread is 4 minus the difficulty id: 3 on easy, 2 on
		// normal and 1 on hard.
		shot.shoot(dx, dy + lift, dz, 1.6F, 4 - level().getDifficulty().getId());
		level().addFreshEntity(shot);
	}

	@Override
	public void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity target) {
		// Hardcore multiplies damage by 1.5, so 6 becomes 9.
		float damage = (float) kind.damage * (OriginalHunters.HARDCORE.get() ? 1.5F : 1.0F);
		// The ANEMIA effects happen only when the hit actually lands. A player hit loses 50 energy
		// before the explosion.
		if (OriginalHunterMagic.hurt((ServerLevel) level(), projectile, this, target, damage)
			&& kind == OriginalHunters.Kind.ANEMIA) {
			if (target instanceof Player player) {
				PlayerResources.consume(player, PlayerResources.Resource.ENERGY, 50.0F, true);
			}
			explode(projectile);
		}
	}

	@Override
	public void onProjectileBlockImpact(OriginalMobProjectile projectile, BlockHitResult result) {
		// A block hit always explodes for ANEMIA, with no hit check.
		if (kind == OriginalHunters.Kind.ANEMIA) {
			explode(projectile);
		}
	}

	private void explode(OriginalMobProjectile projectile) {
		ServerLevel level = (ServerLevel) level();
		// The explosion has power 2 and makes no fire. It breaks blocks only when the stronger mob
		// griefing rule is on.
		boolean griefing = level.getGameRules().get(OriginalFlyingRules.STRONGER_MOB_GRIEFING.get());
		level.explode(this, projectile.getX(), projectile.getY(), projectile.getZ(), 2.0F, false,
			griefing ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
	}

	@Override
	public boolean isInvulnerableTo(ServerLevel level, DamageSource damageSource) {
		// Void damage is never blocked, even where the superclass would block it.
		if (damageSource.is(DamageTypes.FELL_OUT_OF_WORLD)) {
			return false;
		}
		// Blaster damage is either tagged, or is legacy magic whose message id is "blaster". Only
		// ANEMIA ignores it.
		boolean blaster = damageSource.is(BLASTER_DAMAGE)
			|| (damageSource.type().msgId().equals("blaster") && damageSource.is(OriginalBossHooks.LEGACY_MAGIC));
		return kind == OriginalHunters.Kind.ANEMIA && blaster || super.isInvulnerableTo(level, damageSource);
	}

	@Override
	public boolean isIgnoringBlockTriggers() {
		return true;
	}

	@Override
	protected MovementEmission getMovementEmission() {
		return MovementEmission.NONE;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
	}

	@Override
	public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
		return false;
	}

	@Override
	protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
	}

	@Override
	public boolean onClimbable() {
		return false;
	}

	@Override
	public SoundSource getSoundSource() {
		return SoundSource.NEUTRAL;
	}

	@Override
	public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
		return false;
	}

	@Override
	public void travel(Vec3 travelVector) {
		OriginalFlightTravel.travel(this, travelVector);
	}

	@Override
	public void tick() {
		super.tick();
		// The discard runs only on the server.
		if (!level().isClientSide() && level().getDifficulty() == Difficulty.PEACEFUL) {
			discard();
		}
	}
}
