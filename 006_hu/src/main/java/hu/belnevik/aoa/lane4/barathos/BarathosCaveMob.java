/*
 * One entity class serves every barathos cave mob, and its behaviour is chosen by a Kind fixed at
 * construction. The constructor picks either flight movement and flight goals or ground goals,
 * then scales stats in hardcore mode. aiStep, doHurtTarget, the sounds, step sounds, travel and
 * damage rules each switch on the kind. Flying kinds plug into BarathosFlightGoals through the
 * Actor methods, which route goals into this mob's own selectors, and loot and sounds are looked
 * up from the kind.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaDamage;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaWire;
import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.hunter.OriginalDeeplandsMeleeGoal;
import hu.belnevik.aoa.hunter.OriginalHunterTravel;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;

final class BarathosCaveMob extends Monster implements BarathosFlightGoals.Actor {
    /**
     * Set once in the constructor; the null checks in getNavigation, isIgnoringBlockTriggers and
     * causeFallDamage cover calls made while it is still unset.
     */
    private final BarathosCaveMobs.Kind kind;

    BarathosCaveMob(EntityType<BarathosCaveMob> type, Level level, BarathosCaveMobs.Kind kind) {
        super(type, level);
        this.kind = kind;
        this.xpReward = kind.experience();
        // Goals are installed here rather than in registerGoals, because the superclass
        // constructor calls registerGoals before kind is assigned.
        if (kind.flies()) {
            this.navigation = new FlyingPathNavigation(this, level);
            this.moveControl = new BarathosFlightGoals.FlightMove(this);
            BarathosFlightGoals.register(this, true);
        } else {
            this.installGroundGoals();
        }
        if (kind == BarathosCaveMobs.Kind.NOSPIKE) this.setSpeed(3.7F);
        if (OriginalHunters.HARDCORE.get()) {
            // Hardcore mode doubles health and multiplies damage by 1.5 and armor by 1.25; for
            // example, a kind with health 40 gets 80.
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2.0);
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.damage * 1.5);
            this.getAttribute(Attributes.ARMOR).setBaseValue(kind.armor() * 1.25);
        }
        // Health is reset after the attribute change so the mob starts at its full, possibly
        // doubled, maximum.
        this.setHealth(this.getMaxHealth());
    }

    @Override
    protected void registerGoals() {}

    private void installGroundGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
        // Kinds that only retaliate choose targets solely through HurtByTargetGoal.
        if (!this.kind.retaliatesOnly()) {
            // Tame minions take the highest target priority; the filter keeps only those whose
            // isTame() is true.
            this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class,
                10, true, false, (entity, level) -> ((TamableAnimal) entity).isTame()));
            this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
        }
    }

    @Override public void aiStep() {
        super.aiStep();
        // Kind effects run only on the server, for a living mob with AI enabled.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive() || this.isNoAi()) return;
        switch (this.kind) {
            case CRYPTID -> {
                BlockPos position = this.blockPosition();
                // Cryptid places fire in its own block only when it stands on barathos_hellstone,
                // that block is replaceable and griefing is allowed.
                if (BuiltInRegistries.BLOCK.getKey(level.getBlockState(position.below()).getBlock())
                    .equals(AoaLegacy.id("barathos_hellstone"))
                    && level.getBlockState(position).canBeReplaced() && this.canIgnite(level))
                    level.setBlockAndUpdate(position, Blocks.FIRE.defaultBlockState());
            }
            case KEELER -> {
                // Keeler refills to full whenever it ends a tick below 8 health, so it dies only
                // to a blow that takes it from 8 or more straight to zero.
                if (this.getHealth() < 8F) {
                    this.setHealth(this.getMaxHealth());
                    level.playSound(null, this.getX(), this.getY(), this.getZ(),
                        BarathosCaveMobs.sound(this.kind, "revive"), SoundSource.HOSTILE, 1F, 1F);
                }
            }
            case SQUIGGLER -> {
                LivingEntity target = this.getTarget();
                // Squiggler sets its target alight for 8 seconds when the target is within 20
                // blocks (400 squared) and can see it, and this repeats every tick while both
                // hold.
                if (target != null && target.distanceToSqr(this) < 400.0
                    && target.hasLineOfSight(this)) target.igniteForSeconds(8F);
            }
            default -> {}
        }
    }

    private boolean canIgnite(ServerLevel level) {
        boolean gameRule = level.getGameRules().get(GameRules.MOB_GRIEFING);
        // The Forge event result overrides the mobGriefing rule: ALLOW and DENY decide outright,
        // while DEFAULT falls back to the rule.
        Result result = EntityMobGriefingEvent.BUS.fire(
            new EntityMobGriefingEvent(this)).getResult();
        return result == Result.DEFAULT ? gameRule : result == Result.ALLOW;
    }

    @Override public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean success = super.doHurtTarget(level, target);
        // Extra on-hit effects apply only after a successful hit on a living target, and the base
        // result is returned unchanged.
        if (!success || !(target instanceof LivingEntity living)) return success;
        switch (this.kind) {
            case PARASECT -> living.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 45, 4, false, true));
            case EILOSAPIEN -> {
                if (living instanceof ServerPlayer player) AoaWire.overlay(player, 100, 5);
            }
            case EMPEROR_BEAST -> {
                living.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 350, 1, true, false));
                // The push scales by one minus knockback resistance, so a resistance of 0.8 leaves
                // 0.2 of it. The horizontal part follows this mob's own velocity times 21, and the
                // upward part is 1.6.
                double push = 1.0 - living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
                Vec3 velocity = this.getDeltaMovement();
                living.push(velocity.x * 21.0 * push, 1.6 * push, velocity.z * 21.0 * push);
                // Flags the new velocity for sending to the client so the knockback shows.
                living.syncVelocity = true;
            }
            case RAMRADON -> {
                // Ramradon heals 15 when its target is left below half health after the hit, for
                // example 9 of 20.
                if (living.getHealth() / living.getMaxHealth() < 0.5F) this.heal(15F);
            }
            default -> {}
        }
        return success;
    }

    @Override protected SoundEvent getAmbientSound() { return BarathosCaveMobs.sound(this.kind, "living"); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return BarathosCaveMobs.sound(this.kind, "hit"); }
    @Override protected SoundEvent getDeathSound() { return BarathosCaveMobs.sound(this.kind, "death"); }
    @Override public int getMaxSpawnClusterSize() { return 1; }

    @Override protected void playStepSound(BlockPos position, BlockState state) {
        // Flying kinds make no step sounds at all.
        if (this.kind.flies()) return;
        switch (this.kind) {
            case KEELER, RAMRADON, ARKBACK ->
                this.playSound(OriginalHunters.VERY_HEAVY_STEP.get(), 0.55F, 1.0F);
            case EMPEROR_BEAST -> this.playSound(BarathosCaveMobs.sound(this.kind, "step"), 0.55F, 1.0F);
            default -> super.playStepSound(position, state);
        }
    }

    @Override public void travel(Vec3 movement) {
        // Flying kinds use barathos flight travel; ground kinds delegate to OriginalHunterTravel
        // with a flag set only for NOSPIKE and a callback that clears a shared entity flag.
        if (this.kind.flies()) BarathosFlightTravel.travel(this, movement);
        else OriginalHunterTravel.travel(this, movement, this.kind == BarathosCaveMobs.Kind.NOSPIKE,
            () -> this.setSharedFlag(Entity.FLAG_FALL_FLYING, false));
    }

    @Override public BarathosCaveMob actor() { return this; }
    @Override public void addFlightGoal(int priority, Goal goal) {
        this.goalSelector.addGoal(priority, goal);
    }
    @Override public void addFlightTarget(int priority, Goal goal) {
        this.targetSelector.addGoal(priority, goal);
    }
    @Override public PathNavigation getNavigation() {
        // For flying kinds this returns the FlyingPathNavigation kept since construction; ground
        // kinds use the inherited navigation.
        return this.kind != null && this.kind.flies() ? this.navigation
            : super.getNavigation();
    }
    @Override public boolean isIgnoringBlockTriggers() {
        // Flying kinds never trigger blocks they pass over and never take fall damage.
        return this.kind != null && this.kind.flies() || super.isIgnoringBlockTriggers();
    }
    @Override public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        return this.kind != null && this.kind.flies() ? false : super.causeFallDamage(distance, multiplier, source);
    }
    @Override public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Falling out of the world always hurts, even an Arkback, because it is checked before any
        // immunity.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) return false;
        // Arkbacks shrug off gunfire and other ranged damage
        if (this.kind == BarathosCaveMobs.Kind.ARKBACK
            && (source.is(AoaDamage.GUN) || OriginalBossHooks.isRangedDamage(source, this, 1.0F)))
            return true;
        return super.isInvulnerableTo(level, source);
    }
    @Override protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean byPlayer) {
        // Drops come from the kind's own loot table rather than one tied to the entity type.
        OriginalMobLoot.drop(this, level, source, byPlayer, this.kind.loot(), true);
    }
}
