/*
 * Defines the Hive King's worker, a hostile monster that a full-grown king spawns at random. It
 * shares the king's target order, going after tame OriginalMinion instances first, then whatever
 * hurt it, then players. It uses the PARASECT sounds. Hardcore mode raises its base health and
 * attack, and it is then healed to the new maximum.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.hunter.OriginalDeeplandsMeleeGoal;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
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

final class HiveWorker extends Monster {
    HiveWorker(EntityType<? extends HiveWorker> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 11;
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(60.0);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(22.5);
        }
        // Needed after a hardcore change so the worker does not start below its raised maximum.
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0D));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Looks for tame minions every 10 ticks with line of sight, the same rule the king uses.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10,
                true, false, (entity, level) -> ((TamableAnimal) entity).isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        // Players come last, after minions and whatever hurt the worker.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Ambient, hurt and death sounds all come from the PARASECT set under different suffixes.
        return BarathosCaveMobs.sound(BarathosCaveMobs.Kind.PARASECT, "living");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return BarathosCaveMobs.sound(BarathosCaveMobs.Kind.PARASECT, "hit");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return BarathosCaveMobs.sound(BarathosCaveMobs.Kind.PARASECT, "death");
    }
}
