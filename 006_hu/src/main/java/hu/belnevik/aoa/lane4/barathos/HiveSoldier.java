/*
 * Runs a short-lived fighting minion that follows its owner, helps it in fights and disappears
 * after 250 server ticks. It takes targets from whoever hurts the owner, whatever the owner
 * attacks, whatever hurts it, and finally monsters that pass ownerAllowsHunterTarget. Melee goes
 * through originalMeleeHit. The remaining lifetime is saved so a reload does not reset it.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.hunter.OriginalDeeplandsMeleeGoal;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

final class HiveSoldier extends OriginalMinion {
    /**
     * Counts down once per server tick, and the soldier is discarded when it reaches zero.
     */
    private int remainingLife = 250;

    HiveSoldier(EntityType<? extends HiveSoldier> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        // Follows at speed 1.0 once more than 6 blocks from the owner and stops within 2.
        goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.0D, 6.0F, 2.0F));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Only Monster instances the owner's rule allows are picked as targets on sight. It checks
        // every 10 ticks and needs line of sight.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Monster.class, 10,
                true, false, (entity, level) -> ownerAllowsHunterTarget(entity)));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Replaces the standard melee damage with originalMeleeHit.
        return originalMeleeHit(level, target);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, which rules out feeding and breeding.
        return false;
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob mate) {
        // Returns no offspring even if breeding is triggered.
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        // Pre-decrement, so a fresh soldier is discarded on its 250th server tick. One loaded at 0
        // is discarded on its next tick.
        if (level() instanceof ServerLevel && --remainingLife <= 0) {
            discard();
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return sound("living");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return sound("hit");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return sound("death");
    }

    private static SoundEvent sound(String suffix) {
        // Uses the PARASECT sounds from BarathosCaveMobs.
        return BarathosCaveMobs.sound(BarathosCaveMobs.Kind.PARASECT, suffix);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("AoAHiveLifetime", remainingLife);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing tag gives a full 250 ticks, and saved values are clamped to 0 to 250.
        remainingLife = Math.clamp(input.getIntOr("AoAHiveLifetime", 250), 0, 250);
    }
}
