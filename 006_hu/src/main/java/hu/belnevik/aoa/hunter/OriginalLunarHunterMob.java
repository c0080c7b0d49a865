/*
 * A melee hunter mob shared by several kinds. The kind passed to the constructor chooses an extra
 * on-hit effect and, for WALKER, fire immunity. It attacks through OriginalDeeplandsMeleeGoal and
 * targets tame minions first, then whoever hurt it, then players. doHurtTarget lets the superclass
 * resolve the hit first and adds the kind's effect only if that hit landed.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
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
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class OriginalLunarHunterMob extends OriginalHunterMob {
    public OriginalLunarHunterMob(EntityType<? extends OriginalHunterMob> type, Level level, OriginalHunters.Kind kind) { super(type, level, kind); }
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this)); goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this)); goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0)); goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0)); goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F)); goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (entity, level) -> ((TamableAnimal) entity).isTame())); targetSelector.addGoal(2, new HurtByTargetGoal(this)); targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity entity) {
        boolean doHurtTarget = super.doHurtTarget(level, entity);
        if (doHurtTarget) {
            // ROLOSCOPE gives Weakness at amplifier 1 (level II) for 64 ticks. TERRESTRIAL gives
            // Slowness at amplifier 2 (level III) for 150 ticks. Both effects are ambient and
            // visible.
            if (this.kind == OriginalHunters.Kind.ROLOSCOPE && entity instanceof LivingEntity living) living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 64, 1, true, true));
            if (this.kind == OriginalHunters.Kind.TERRESTRIAL && entity instanceof LivingEntity living) living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 150, 2, true, true));
            if (this.kind == OriginalHunters.Kind.VERTEBRON && entity instanceof LivingEntity living) {
                Vec3 v = this.getDeltaMovement(); float f = (float) Math.sqrt(v.x * v.x + v.z * v.z); double h = 1.0D; AttributeInstance resistance = living.getAttribute(Attributes.KNOCKBACK_RESISTANCE); if (resistance != null) h -= resistance.getValue();
                living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 0, true, true)); entity.setDeltaMovement(entity.getDeltaMovement().add(f > 0.0F ? v.x * 2.1D * h / f : 0.0D, 0.1D * h, f > 0.0F ? v.z * 2.1D * h / f : 0.0D)); entity.needsSync = true; entity.syncVelocity = true;
            }
            // Unlike the other kinds, WALKER needs no LivingEntity check: any entity it hits is
            // set alight for 30 seconds.
            if (this.kind == OriginalHunters.Kind.WALKER) entity.igniteForSeconds(30);
        }
        return doHurtTarget;
    }
    @Override public boolean fireImmune() { return kind == OriginalHunters.Kind.WALKER || super.fireImmune(); }
    @Override public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Falling out of the world always does damage, even if the superclass would grant
        // invulnerability. Fire-tagged sources are blocked only for WALKER; everything else defers
        // to the superclass.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) return false;
        return kind == OriginalHunters.Kind.WALKER && source.is(DamageTypeTags.IS_FIRE) || super.isInvulnerableTo(level, source);
    }
}
