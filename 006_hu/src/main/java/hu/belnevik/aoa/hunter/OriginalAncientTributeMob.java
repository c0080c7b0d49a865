/*
 * Implements a hostile tribute mob whose stats, sounds, loot and xp all come from its
 * OriginalAncientTributeMobs.Kind. The constructor scales health and damage for hardcore. The
 * goals make it hunt tamed minions first, then retaliate, then chase players, and a Bloodsucker
 * hit slows the victim and heals the mob. On death it drops loot from the kind's table and passes
 * deity tribute to the killer through OriginalAncientTributeMobs.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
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

public class OriginalAncientTributeMob extends Monster {
    public final OriginalAncientTributeMobs.Kind kind;

    public OriginalAncientTributeMob(
            EntityType<? extends OriginalAncientTributeMob> type,
            Level level,
            OriginalAncientTributeMobs.Kind kind) {
        super(type, level);
        this.kind = kind;
        // Xp comes from the unscaled base stats, so hardcore does not raise it.
        xpReward = kind.xp();
        // Hardcore doubles health and raises damage by half, so a Bloodsucker goes from 109 health
        // and 8 damage to 218 and 12.
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.damage * 1.5);
        }
        // This is needed after max health changes, because current health would otherwise keep the
        // value set before the change.
        setHealth(getMaxHealth());
    }

    @Override protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Tamed minions are the first choice of target; the check runs on average every tenth
        // tick, needs line of sight and ignores untamed minions.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this, OriginalMinion.class, 10, true, false,
                (entity, level) -> ((TamableAnimal) entity).isTame()));
        // Retaliating against an attacker ranks above chasing the nearest player.
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, Player.class, true));
    }

    @Override public boolean doHurtTarget(ServerLevel level, Entity entity) {
        boolean result = super.doHurtTarget(level, entity);
        if (result
                && kind == OriginalAncientTributeMobs.Kind.BLOODSUCKER
                && entity instanceof LivingEntity living) {
            // Only a hit that landed applies Slowness III for 80 ticks (4 seconds), marked ambient
            // and shown without particles.
            living.addEffect(new MobEffectInstance(
                    MobEffects.SLOWNESS, 80, 2, true, false));
            // Heals twice the current attack damage, which is 16 health normally or 24 in hardcore
            // for a Bloodsucker.
            heal((float) getAttribute(Attributes.ATTACK_DAMAGE).getValue() * 2);
        }
        return result;
    }

    @Override public void die(DamageSource source) {
        // Vanilla death handling runs first, and tribute for the kind's deity is awarded after it.
        super.die(source);
        OriginalAncientTributeMobs.afterOriginalDeath(this, source, kind.deity);
    }

    @Override protected SoundEvent getAmbientSound() {
        // Flowerface has no idle sound, and its hurt and death sounds resolve to the shared plant
        // thump inside sound().
        return kind == OriginalAncientTributeMobs.Kind.FLOWERFACE ? null
                : OriginalAncientTributeMobs.sound(kind, "living");
    }

    @Override protected SoundEvent getHurtSound(DamageSource source) {
        return OriginalAncientTributeMobs.sound(kind, "hit");
    }

    @Override protected SoundEvent getDeathSound() {
        return OriginalAncientTributeMobs.sound(kind, "death");
    }

    /**
     * Each spawn attempt places at most one of these mobs.
     */
    @Override public int getMaxSpawnClusterSize() { return 1; }

    @Override public boolean checkSpawnRules(
            LevelAccessor level, EntitySpawnReason reason) {
        // Spawning needs a non-peaceful world, a roll no higher than the spawn factor, block light
        // no more than a random 0 to 7 (so light 8 or above always fails) and a valid spawn block
        // underneath.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && !(random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get())
                && level().getBrightness(LightLayer.BLOCK, blockPosition()) <= random.nextInt(8)
                && level().getBlockState(blockPosition().below())
                .isValidSpawn(level(), blockPosition().below(), getType());
    }

    @Override public void travel(Vec3 input) {
        OriginalHunterTravel.travel(this, input, false, () -> setSharedFlag(Entity.FLAG_FALL_FLYING, false));
    }

    @Override public void calculateEntityAnimation(boolean flying) {
        // Walk animation speed is four times the horizontal distance moved since the last tick,
        // capped at 1, so moving 0.1 blocks gives 0.4.
        float distance = (float) Math.sqrt(
                (getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4;
        walkAnimation.update(Math.min(distance, 1), .4f, 1);
    }

    @Override protected void dropFromLootTable(
            ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Loot comes from the kind's path, such as entities/mobs/abyss/bloodsucker, rather than
        // from the type's default table.
        OriginalMobLoot.drop(
                this, level, source, recentlyHit, kind.loot(), true);
    }
}
