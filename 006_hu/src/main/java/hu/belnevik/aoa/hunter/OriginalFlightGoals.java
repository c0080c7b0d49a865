/*
 * Builds the AI of a flying mob. register adds wander, facing, look-around and attack goals to the
 * goal selector, and two nearest-target searches to the target selector, all through the Actor
 * callbacks. FindTarget sets the mob's target in start and clears it in stop, and Look, Attack and
 * RandomFly read that target every time they run. RandomFly only hands a destination to the move
 * control. FlightMove, which the mob installs itself, turns that destination into velocity in
 * small pushes and stops when the straight path is blocked. The non-melee Attack casts the mob to
 * RangedAttackMob, so a mob registered that way must implement it.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** AI goals, target selection and move control shared by flying mobs. */
final class OriginalFlightGoals {
	private OriginalFlightGoals() {
	}

	/**
	 * The goals reach the mob and its two selectors only through this interface.
	 * OriginalFlyingHunter sends addFlightGoal to its goal selector and addFlightTarget to its
	 * target selector.
	 */
	interface Actor {
		Mob actor();
		void addFlightGoal(int priority, Goal goal);
		void addFlightTarget(int priority, Goal goal);
	}

	static void register(Actor entity) {
		register(entity, false);
	}

	static void register(Actor entity, boolean melee) {
		Mob mob = entity.actor();
		entity.addFlightGoal(1, new RandomFly(mob));
		entity.addFlightGoal(2, new Look(mob));
		entity.addFlightGoal(3, new RandomLookAroundGoal(mob));
		entity.addFlightGoal(4, melee
			? new OriginalFlyingMeleeGoal(mob)
			: new Attack(mob));
		// The tame-minion search at priority 1 is tried ahead of the player search at priority 2.
		// Both carry the MOVE flag, so they compete with each other.
		entity.addFlightTarget(1, new FindTarget(mob, true));
		entity.addFlightTarget(2, new FindTarget(mob, false));
	}

	private static final class RandomFly extends Goal {
		final Mob mob;

		RandomFly(Mob mob) {
			this.mob = mob;
			setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			MoveControl control = mob.getMoveControl();
			if (!control.hasWanted()) {
				return true;
			}
			double dx = control.getWantedX() - mob.getX();
			double dy = control.getWantedY() - mob.getY();
			double dz = control.getWantedZ() - mob.getZ();
			double distance = dx * dx + dy * dy + dz * dz;
			// A new point is wanted when none is set, when the mob is within 1 block of the old
			// point (squared distance below 1), or when it is more than 60 blocks from it (squared
			// distance above 3600).
			return distance < 1.0D || distance > 3600.0D;
		}

		@Override
		public boolean canContinueToUse() {
			// Each start picks a single point and the goal ends at once, leaving the move control
			// to carry the mob there.
			return false;
		}

		@Override
		public void start() {
			RandomSource random = mob.getRandom();
			double x = mob.getX() + (random.nextFloat() * 2.0F - 1.0F) * 16.0F;
			// With nextFloat in [0,1), x and z land within 16 blocks either way, but y lands in
			// [-24, 8), so wandering leans downward.
			double y = mob.getY() + (random.nextFloat() * 2.0F - 1.5F) * 16.0F;
			double z = mob.getZ() + (random.nextFloat() * 2.0F - 1.0F) * 16.0F;
			LivingEntity target = mob.getTargetUnchecked();
			// When a target exists and the point lies at or beyond follow range from it, no point
			// is set, which keeps the mob's wandering near its target.
			if (target == null || Math.sqrt(target.distanceToSqr(x, y, z))
				< mob.getAttributeValue(Attributes.FOLLOW_RANGE)) {
				mob.getMoveControl().setWantedPosition(x, y, z, 1.0D);
			}
		}
	}

	private static final class Look extends Goal {
		final Mob mob;

		Look(Mob mob) {
			this.mob = mob;
			setFlags(EnumSet.of(Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			return true;
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			LivingEntity target = mob.getTargetUnchecked();
			// The mob faces its target when the target is within 64 blocks (4096 is 64 squared).
			// With no target it faces its own horizontal motion. A target farther away leaves the
			// rotation unchanged.
			if (target == null || target.distanceToSqr(mob) < 4096.0D) {
				double dx = target == null ? mob.getDeltaMovement().x : target.getX() - mob.getX();
				double dz = target == null ? mob.getDeltaMovement().z : target.getZ() - mob.getZ();
				// Mth.RAD_TO_DEG converts radians to degrees. The body rotation is copied so the body
				// turns together with the yaw.
				mob.setYRot(-(float) Mth.atan2(dx, dz) * Mth.RAD_TO_DEG);
				mob.yBodyRot = mob.getYRot();
			}
		}
	}

	private static final class Attack extends Goal {
		final Mob mob;
		int timer;

		Attack(Mob mob) {
			this.mob = mob;
		}

		@Override
		public boolean canUse() {
			return mob.getTargetUnchecked() != null;
		}

		@Override
		public void start() {
			this.timer = 0;
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			LivingEntity target = mob.getTargetUnchecked();
			// The timer counts up only while the target is within 64 blocks and in sight.
			// Otherwise it decays by one per tick while positive.
			if (target.distanceToSqr(mob) < 4096.0D && mob.hasLineOfSight(target)) {
				this.timer++;
				if (this.timer >= 40) {
					((RangedAttackMob) mob).performRangedAttack(target, 0.0F);
					// nextInt(40) gives 0 to 39, so after a shot the timer restarts between -39
					// and 0. The next shot then needs 40 to 79 ticks of sight.
					this.timer = -mob.getRandom().nextInt(40);
				}
			} else if (this.timer > 0) {
				this.timer--;
			}
		}
	}

	private static final class FindTarget extends Goal {
		final Mob mob;
		/**
		 * true searches tame OriginalMinion entities and false searches players. selected holds
		 * the nearest match from canUse until start passes it to setTarget.
		 */
		final boolean minion;
		LivingEntity selected;

		FindTarget(Mob mob, boolean minion) {
			this.mob = mob;
			this.minion = minion;
			setFlags(EnumSet.of(Flag.MOVE));
		}

		double range() {
			return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
		}

		/**
		 * Whether the entity may be targeted: skips protected players, gates on the hunter skill of the
		 * player or owning player, and shortens the range for sneaking or invisible players.
		 */
		boolean suitable(LivingEntity entity) {
			// An entity with no team passes the team check.
			if (!entity.isAlive() || entity == mob || entity.getTeam() != null && entity.getTeam() == mob.getTeam()) {
				return false;
			}
			// The skill that counts belongs to the player itself, or to the player who owns a
			// tamed animal. Other entities have no skill owner.
			Player skillOwner = entity instanceof Player player ? player :
				entity instanceof TamableAnimal tamed && tamed.getOwner() instanceof Player owner ? owner : null;
			if (entity instanceof Player player && (player.isSpectator() || player.getAbilities().instabuild || player.getAbilities().invulnerable)) {
				return false;
			}
			AoASkillTriggers.HunterRule rule = AoASkillTriggers.hunterRule(mob.getType());
			// The skill check is skipped when there is no owning player or when the mob type has
			// no hunter rule.
			if (skillOwner != null && rule != null && PlayerSkills.effective(skillOwner, NativeSkillState.Skill.HUNTER) < rule.requiredLevel()) {
				return false;
			}
			double limit = range();
			if (entity.isShiftKeyDown()) {
				limit *= 0.8D;
			}
			if (entity.isInvisible()) {
				if (!(entity instanceof Player)) {
					return false;
				}
				int armor = 0;
				for (EquipmentSlot slot : new EquipmentSlot[] {
					EquipmentSlot.HEAD,
					EquipmentSlot.CHEST,
					EquipmentSlot.LEGS,
					EquipmentSlot.FEET
				}) {
					if (!entity.getItemBySlot(slot).isEmpty()) {
						armor++;
					}
				}
				// An invisible player's range is scaled by 0.7 times the share of filled armor
				// slots, with a floor of 0.1. For a follow range of 32, two armor pieces give 11.2
				// and no armor gives 2.24. Sneaking as well with no armor gives 32 × 0.8 × 0.07 =
				// 1.792.
				limit *= 0.7D * Math.max(0.1D, armor / 4.0F);
			}
			if (entity.distanceTo(mob) > limit) {
				return false;
			}
			// Invisibility is already handled above, so the vanilla invisibility test is turned
			// off while its other combat checks still apply.
			return TargetingConditions.forCombat().ignoreInvisibilityTesting()
				.test((ServerLevel) mob.level(), mob, entity);
		}

		@Override
		public boolean canUse() {
			// The search box reaches follow range horizontally but only 4 blocks above and below
			// the bounding box. Entities higher or lower than that are never found, even when they
			// are within range.
			List<? extends LivingEntity> matches = minion
				? mob.level().getEntitiesOfClass(OriginalMinion.class, mob.getBoundingBox()
					.inflate(range(), 4.0D, range()), entity -> entity.isTame() && suitable(entity))
				: mob.level().getEntitiesOfClass(Player.class, mob.getBoundingBox()
					.inflate(range(), 4.0D, range()), this::suitable);
			if (matches.isEmpty()) {
				return false;
			}
			// The list is known to be non-empty here, so orElseThrow cannot fire. The nearest
			// match is chosen by squared distance.
			selected = matches.stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElseThrow();
			return true;
		}

		@Override
		public boolean canContinueToUse() {
			// Only the alive, player-ability and team checks are repeated here, plus a spherical
			// follow-range check. A kept target is not checked again for skill, sneaking or
			// invisibility.
			LivingEntity target = mob.getTargetUnchecked();
			if (target == null || !target.isAlive()
				|| target instanceof Player player
					&& (player.isSpectator() || player.getAbilities().instabuild || player.getAbilities().invulnerable)
				|| target.getTeam() != null && target.getTeam() == mob.getTeam()) {
				return false;
			}
			return mob.distanceToSqr(target) <= range() * range();
		}

		@Override
		public void start() {
			mob.setTarget(selected);
		}

		@Override
		public void stop() {
			// Clearing the target makes Attack's canUse fail, and Look falls back to facing the
			// mob's motion.
			mob.setTarget(null);
		}
	}

	/**
	 * Pushes the mob's velocity toward the wanted point by 0.1 along the unit direction on each
	 * push.
	 */
	static final class FlightMove extends MoveControl {
		int cooldown;

		FlightMove(Mob mob) {
			super(mob);
		}

		@Override
		public void tick() {
			if (operation != Operation.MOVE_TO) {
				return;
			}
			double dx = wantedX - mob.getX();
			double dy = wantedY - mob.getY();
			double dz = wantedZ - mob.getZ();
			double distance = dx * dx + dy * dy + dz * dz;
			// cooldown drops every tick, and when it reaches 0 or below it is refilled by 2 to 6.
			// Pushes therefore come every 2 to 6 ticks.
			if (this.cooldown-- <= 0) {
				this.cooldown += mob.getRandom().nextInt(5) + 2;
				double length = (float) Math.sqrt(distance);
				if (!collides(length)) {
					mob.setDeltaMovement(mob.getDeltaMovement().add(dx / length * 0.1D, dy / length * 0.1D, dz / length * 0.1D));
				} else {
					// Vanilla hasWanted is true only during MOVE_TO. Switching to WAIT therefore
					// lets RandomFly's canUse pick a fresh point on its next check.
					operation = Operation.WAIT;
				}
			}
		}

		/**
		 * Slides a copy of the bounding box one block at a time along the straight line for each
		 * whole block before length. For length 5.3 it checks five positions, 1 to 5 blocks out. A
		 * length below 1 checks none.
		 */
		boolean collides(double length) {
			double sx = (wantedX - mob.getX()) / length;
			double sy = (wantedY - mob.getY()) / length;
			double sz = (wantedZ - mob.getZ()) / length;
			AABB box = mob.getBoundingBox();
			for (int i = 1; i < length; i++) {
				box = box.move(sx, sy, sz);
				if (!mob.level().noCollision(mob, box)) {
					return true;
				}
			}
			return false;
		}
	}
}
