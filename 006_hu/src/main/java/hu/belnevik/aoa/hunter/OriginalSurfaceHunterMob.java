/*
 * Defines one hunter mob class that changes its AI, melee side effects, step sound and movement by
 * the hunter kind passed to the constructor. The constructor sets Rammerhead's speed and then
 * installs the goals. A successful melee hit is where Rammerhead adds knockback, Urka adds
 * slowness and Scrubby sets the target on fire. Movement is handed to OriginalHunterTravel with a
 * Rammerhead flag and a callback.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Surface hunters: Rammerhead, Scrubby and Urka. */
public final class OriginalSurfaceHunterMob extends OriginalHunterMob {
    public OriginalSurfaceHunterMob(EntityType<? extends OriginalHunterMob> type, Level level,
                             OriginalHunters.Kind kind) {
        super(type, level, kind);
        // Only Rammerhead gets a speed override; other kinds keep whatever speed the superclass
        // set.
        if (kind == OriginalHunters.Kind.RAMMERHEAD) setSpeed(2.6F);
        installGoals();
    }
    /**
     * Left empty so no goals are added from the base-class constructor, while the kind field may
     * not be set yet; installGoals runs at the end of this constructor instead.
     */
    @Override protected void registerGoals() { }
    private void installGoals() {
        // For Scrubby the hop and village goals are added and later goals move down by two. In
        // GoalSelector a lower number means higher priority. Scrubby ends up with 1 float, 2
        // melee, 3 hop, 4 restriction, 5 village, 6 stroll and 7 look. Other kinds get 1, 2, then
        // 3 restriction, 4 stroll and 5 look.
        int goal = kind == OriginalHunters.Kind.SCRUBBY ? 1 : 0;
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        if (goal != 0) goalSelector.addGoal(3, new OriginalHopAtTargetGoal(this, 0.9F));
        goalSelector.addGoal(goal != 0 ? 4 : 3, new MoveTowardsRestrictionGoal(this, 1.0));
        // The supplier passed here always returns false.
        if (goal != 0) goalSelector.addGoal(5, new MoveThroughVillageGoal(this, 1.0, false, 4, () -> false));
        goalSelector.addGoal(goal != 0 ? 6 : 4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(goal != 0 ? 7 : 5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(goal != 0 ? 7 : 5, new RandomLookAroundGoal(this));
        // Only tame minions become targets. The predicate casts each candidate to TamableAnimal,
        // so it assumes every OriginalMinion is one. This check runs before the revenge and player
        // target goals.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10,
            true, false, (entity, level) -> ((TamableAnimal) entity).isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
    @Override public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // The kind-specific effects apply only when the base attack actually landed.
        if (hit) {
            if (kind == OriginalHunters.Kind.RAMMERHEAD && target instanceof LivingEntity living) {
                // Knockback scales down with the target's resistance. With resistance 0.4 it is
                // 0.6, so the horizontal push is own velocity × 12.3 and the lift is 0.3. Full
                // resistance gives no push.
                double knockback = 1.0;
                AttributeInstance resistance = living.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
                if (resistance != null) knockback -= resistance.getValue();
                Vec3 motion = getDeltaMovement();
                target.setDeltaMovement(target.getDeltaMovement().add(
                    motion.x * 20.5 * knockback, 0.5 * knockback, motion.z * 20.5 * knockback));
                // Both flags are set once the target's motion has changed.
                target.needsSync = true;
                target.syncVelocity = true;
            }
            if (kind == OriginalHunters.Kind.URKA && target instanceof LivingEntity living) {
                // 150 ticks is 7.5 seconds at amplifier 2 (Slowness III).
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 150, 2, true, true));
            }
            if (kind == OriginalHunters.Kind.SCRUBBY) target.igniteForSeconds(3.0F);
        }
        return hit;
    }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        if (kind == OriginalHunters.Kind.RAMMERHEAD) {
            playSound(OriginalHunters.VERY_HEAVY_STEP.get(), 0.55F, 1.0F);
        } else super.playStepSound(pos, state);
    }
    @Override public void travel(Vec3 input) {
        // Passes a callback that clears shared flag 7. When it runs is up to OriginalHunterTravel.
        OriginalHunterTravel.travel(this, input,
            kind == OriginalHunters.Kind.RAMMERHEAD, () -> setSharedFlag(Entity.FLAG_FALL_FLYING, false));
    }
}
