/*
 * Sets up the AI of a flying mob. The goals are a one-shot wandering flight, facing the target or
 * the direction of travel, idle looking, and either a timed ranged volley or the flying melee
 * pursuit. Two target finders sit alongside them, and they prefer tamed minions over players.
 * RandomFly and the melee goal set wanted positions on the mob's move control, and FlightMove is a
 * move control that turns such a position into small velocity nudges. The target finders set the
 * mob's target in start and clear it in stop, and the look, attack and wander goals read that
 * target whenever they run.
 */
package hu.belnevik.aoa.lane4.barathos;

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

/**
 * Hover, look, attack and target-finding goals for flying mobs.
 */
final class BarathosFlightGoals {
    /**
     * Lets the caller decide which goal and target selectors receive the goals. Following the
     * usual goal selector rule, the lower priority number wins when two goals compete for the same
     * flag.
     */
    interface Actor {
        Mob actor();

        void addFlightGoal(int priority, Goal goal);

        void addFlightTarget(int priority, Goal goal);
    }

    static void register(Actor actor) {
        register(actor, false);
    }

    /**
     * With {@code melee} set, the ranged volley is swapped for a flying melee pursuit.
     */
    static void register(Actor actor, boolean melee) {
        Mob mob = actor.actor();
        actor.addFlightGoal(1, new RandomFly(mob));
        actor.addFlightGoal(2, new Look(mob));
        actor.addFlightGoal(3, new RandomLookAroundGoal(mob));
        // Only one of these is registered, so with melee the ranged Attack goal, which needs
        // a RangedAttackMob, is never added.
        actor.addFlightGoal(4, melee ? new BarathosFlyingMeleeGoal(mob) : new Attack(mob));
        // Both finders claim the MOVE flag, so when both could start, the priority 1 minion finder
        // is chosen over the player finder.
        actor.addFlightTarget(1, new FindTarget(mob, true));
        actor.addFlightTarget(2, new FindTarget(mob, false));
    }

    /**
     * Move control that nudges the mob toward its wanted position every few ticks, and waits instead when the
     * straight line there is blocked.
     */
    static final class FlightMove extends MoveControl {
        /**
         * Ticks left until the next nudge; it dips to -1 for one tick before being refilled.
         */
        int cooldown;

        FlightMove(Mob mob) {
            super(mob);
        }

        public void tick() {
            if (operation == MoveControl.Operation.MOVE_TO) {
                double distanceX = wantedX - mob.getX();
                double distanceY = wantedY - mob.getY();
                double distanceZ = wantedZ - mob.getZ();
                double distanceSq = distanceX * distanceX + distanceY * distanceY + distanceZ * distanceZ;
                // Post-decrement: at cooldown 0 the check passes, cooldown becomes -1 and then
                // gains 2 to 6, so nudges land every 2 to 6 ticks rather than every tick.
                if (cooldown-- <= 0) {
                    cooldown += mob.getRandom().nextInt(5) + 2;
                    double distance = (float) Math.sqrt(distanceSq);
                    // Each nudge adds 0.1 along the unit vector to the wanted point. A blocked
                    // line switches to WAIT, which stops the nudges until some goal sets a new
                    // wanted position.
                    if (!collides(distance))
                        mob.setDeltaMovement(mob.getDeltaMovement().add(distanceX / distance * 0.1,
                                distanceY / distance * 0.1, distanceZ / distance * 0.1));
                    else
                        operation = MoveControl.Operation.WAIT;
                }
            }
        }

        /** Steps the bounding box toward the wanted position one block at a time, looking for collisions. */
        boolean collides(double distance) {
            // Unit step per block of distance. At distance 3.5 the box is tested 1, 2 and 3 blocks
            // along; under 1 block nothing is tested and the result is false.
            double stepX = (wantedX - mob.getX()) / distance;
            double stepY = (wantedY - mob.getY()) / distance;
            double stepZ = (wantedZ - mob.getZ()) / distance;
            AABB box = mob.getBoundingBox();
            for (int i = 1; i < distance; i++) {
                box = box.move(stepX, stepY, stepZ);
                if (!mob.level().noCollision(mob, box)) return true;
            }
            return false;
        }
    }

    /**
     * canContinueToUse is false, so each activation only picks a point in start and hands it to
     * the move control.
     */
    private static final class RandomFly extends Goal {
        final Mob mob;

        RandomFly(Mob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        public boolean canUse() {
            MoveControl moveControl = mob.getMoveControl();
            if (!moveControl.hasWanted()) return true;
            double distanceX = moveControl.getWantedX() - mob.getX();
            double distanceY = moveControl.getWantedY() - mob.getY();
            double distanceZ = moveControl.getWantedZ() - mob.getZ();
            double distanceSq = distanceX * distanceX + distanceY * distanceY + distanceZ * distanceZ;
            // Picks a new point when none is wanted, when the mob is within 1 block of it, or when
            // the mob is more than 60 blocks away (3600 squared).
            return distanceSq < 1 || distanceSq > 3600;
        }

        public boolean canContinueToUse() {
            return false;
        }

        public void start() {
            RandomSource random = mob.getRandom();
            double x = mob.getX() + (random.nextFloat() * 2 - 1) * 16;
            // Horizontal offsets fall in -16 to 16 but the vertical one falls in -24 to 8, so
            // wandering drifts downward more than upward.
            double y = mob.getY() + (random.nextFloat() * 2 - 1.5F) * 16;
            double z = mob.getZ() + (random.nextFloat() * 2 - 1) * 16;
            LivingEntity target = mob.getTargetUnchecked();
            // With a target, a point farther from the target than the follow range is dropped and
            // nothing is set; canUse tries again on a later tick.
            if (target == null || Math.sqrt(target.distanceToSqr(x, y, z)) < mob.getAttributeValue(Attributes.FOLLOW_RANGE))
                mob.getMoveControl().setWantedPosition(x, y, z, 1);
        }
    }

    /**
     * Within 64 blocks of its target the mob faces the target. With no target it faces its
     * horizontal velocity, and beyond 64 blocks its rotation is left as it was.
     */
    private static final class Look extends Goal {
        final Mob mob;

        Look(Mob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.LOOK));
        }

        public boolean canUse() { return true; }

        public boolean requiresUpdateEveryTick() { return true; }

        public void tick() {
            LivingEntity target = mob.getTargetUnchecked();
            if (target == null || target.distanceToSqr(mob) < 64 * 64) {
                double dX = target == null ? mob.getDeltaMovement().x : target.getX() - mob.getX();
                double dZ = target == null ? mob.getDeltaMovement().z : target.getZ() - mob.getZ();
                // The negated atan2 of x over z is converted from radians to degrees to give the
                // yaw, and the body rotation is then set to match.
                mob.setYRot(-((float) Mth.atan2(dX, dZ)) * Mth.RAD_TO_DEG);
                mob.yBodyRot = mob.getYRot();
            }
        }
    }

    /**
     * Sets no flags, so it runs alongside the move and look goals.
     */
    private static final class Attack extends Goal {
        final Mob mob;
        int timer;

        Attack(Mob mob) {
            this.mob = mob;
        }

        public boolean canUse() { return mob.getTargetUnchecked() != null; }

        public void start() { timer = 0; }

        public boolean requiresUpdateEveryTick() { return true; }

        public void tick() {
            LivingEntity target = mob.getTargetUnchecked();
            if (target.distanceToSqr(mob) < 64 * 64 && mob.hasLineOfSight(target)) {
                timer++;
                // timer counts ticks with the target visible within 64 blocks. At 40 a shot fires
                // and the timer restarts between 0 and -39, so later shots come 40 to 79 ticks
                // apart.
                if (timer >= 40) {
                    ((RangedAttackMob) mob).performRangedAttack(target, 0);
                    timer = -mob.getRandom().nextInt(40);
                }
            } else if (timer > 0) {
                // Losing sight or range winds a positive timer back by one per tick, but a
                // negative timer after a shot is left untouched.
                timer--;
            }
        }
    }

    /**
     * Targets tamed minions or players within follow range; sneaking and invisibility shrink the range, and
     * players (or owners) below the hunter level the mob requires are left alone.
     */
    private static final class FindTarget extends Goal {
        final Mob mob;
        /**
         * true searches tamed OriginalMinion entities; false searches players.
         */
        final boolean minion;
        /**
         * Chosen in canUse and applied as the mob's target in start.
         */
        LivingEntity selected;

        FindTarget(Mob mob, boolean minion) {
            this.mob = mob;
            this.minion = minion;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        double range() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

        boolean suitable(LivingEntity entity) {
            // Two entities with no team both give null here, and they are not treated as
            // teammates.
            if (!entity.isAlive() || entity == mob || entity.getTeam() != null && entity.getTeam() == mob.getTeam()) return false;
            // A player is its own owner and a tamed animal's owner is its owning player, so the
            // hunter level check below reaches a minion through its owner.
            Player owner = entity instanceof Player player ? player
                    : entity instanceof TamableAnimal tamable && tamable.getOwner() instanceof Player ownerPlayer ? ownerPlayer : null;
            if (entity instanceof Player player
                    && (player.isSpectator() || player.getAbilities().instabuild || player.getAbilities().invulnerable)) return false;
            AoASkillTriggers.HunterRule rule = AoASkillTriggers.hunterRule(mob.getType());
            // The level check is skipped for mob types without a hunter rule and for entities with
            // no player owner.
            if (owner != null && rule != null
                    && PlayerSkills.effective(owner, NativeSkillState.Skill.HUNTER) < rule.requiredLevel()) return false;
            double range = range();
            if (entity.isShiftKeyDown()) range *= 0.8;
            if (entity.isInvisible()) {
                if (!(entity instanceof Player)) return false;
                int armour = 0;
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                    if (!entity.getItemBySlot(slot).isEmpty()) armour++;
                // With follow range 32, an invisible player wearing two armour pieces gets 32 ×
                // 0.7 × 0.5 = 11.2 and one with no armour gets 32 × 0.7 × 0.1 = 2.24. Sneaking as
                // well first multiplies the range by 0.8.
                range *= 0.7 * Math.max(0.1, armour / 4f);
            }
            if (entity.distanceTo(mob) > range) return false;
            // Invisibility testing is turned off here because the range shrink above already
            // handled it. The cast requires the goal to run on the server.
            return TargetingConditions.forCombat().ignoreInvisibilityTesting().test((ServerLevel) mob.level(), mob, entity);
        }

        public boolean canUse() {
            // The search box reaches the follow range sideways but only 4 blocks up and down, and
            // suitable then applies the exact distance limit.
            List<? extends LivingEntity> entities = minion
                    ? mob.level().getEntitiesOfClass(OriginalMinion.class, mob.getBoundingBox().inflate(range(), 4, range()),
                    creature -> creature.isTame() && suitable(creature))
                    : mob.level().getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(range(), 4, range()), this::suitable);
            if (entities.isEmpty()) return false;
            // Takes the nearest candidate; orElseThrow cannot fire because the list was just
            // checked to be non-empty.
            selected = entities.stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElseThrow();
            return true;
        }

        /**
         * Keeping a target is looser than finding one. Sneaking, invisibility and hunter level are
         * not re-checked, only life, creative, spectator or invulnerable state, team, and the
         * unshrunk follow range.
         */
        public boolean canContinueToUse() {
            LivingEntity target = mob.getTargetUnchecked();
            if (target == null || !target.isAlive()) return false;
            if (target instanceof Player player && (player.isSpectator() || player.getAbilities().instabuild
                    || player.getAbilities().invulnerable)) return false;
            if (target.getTeam() != null && target.getTeam() == mob.getTeam()) return false;
            return mob.distanceToSqr(target) <= range() * range();
        }

        public void start() { mob.setTarget(selected); }

        public void stop() { mob.setTarget(null); }
    }

    private BarathosFlightGoals() {}
}
