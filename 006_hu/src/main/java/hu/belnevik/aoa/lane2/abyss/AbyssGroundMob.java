/*
 * Implements the ground-dwelling abyss mobs described by AbyssActors.Kind as one class whose
 * behaviour branches on kind. The constructor sets experience, installs goals and applies hardcore
 * scaling. The overrides then add per-kind rules. The distorter stands still and pulses speed then
 * slowness onto nearby players. Fiend, flesh eater and slimer apply an effect on hit, and some
 * kinds ignore certain damage or all effects. Sounds and loot are looked up by kind through
 * AbyssActors and OriginalMobLoot.
 */
package hu.belnevik.aoa.lane2.abyss;

import hu.belnevik.aoa.AoaDamage;
import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.hunter.OriginalDeeplandsMeleeGoal;
import hu.belnevik.aoa.hunter.OriginalHunterTravel;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.phys.Vec3;

final class AbyssGroundMob extends Monster {
    final AbyssActors.Kind kind;
    /**
     * Counts down once per server tick for the distorter only and is reset at zero, giving a
     * 60-tick cycle.
     */
    private int effectTimer = 60;

    AbyssGroundMob(EntityType<AbyssGroundMob> type, Level level, AbyssActors.Kind kind) {
        super(type, level);
        this.kind = kind;
        this.xpReward = kind.experience();
        // Goals are installed here because Mob's constructor calls registerGoals() before kind is
        // assigned, which is why that override is empty.
        installGoals();
        // In hardcore mode health doubles and damage is multiplied by 1.5; setHealth below then
        // starts the mob at the raised maximum.
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.damage * 1.5);
        }
        setHealth(getMaxHealth());
    }

    @Override protected void registerGoals() { }

    private void installGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // The distorter gets only floating and looking goals: it never wanders and has no targets,
        // so it affects players only through aiStep.
        if (kind == AbyssActors.Kind.DISTORTER) {
            goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 15));
            goalSelector.addGoal(2, new RandomLookAroundGoal(this));
            return;
        }
        goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Targets OriginalMinion entities only when they are tame; the cast treats every
        // OriginalMinion as a TamableAnimal.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this,
                OriginalMinion.class, 10, true, false,
                (target, level) -> ((TamableAnimal) target).isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override public void aiStep() {
        super.aiStep();
        if (kind != AbyssActors.Kind.DISTORTER || level().isClientSide() || isNoAi()) return;
        // Nearby visible players are sped up for the first half of the cycle and slowed for the second
        effectTimer--;
        // Every 5 ticks, players in sight within 2 blocks of the hitbox, excluding spectators and
        // creative players, get a 5-tick effect at amplifier 5, so it never lapses. With the timer
        // starting at 60, values 59 to 31 give Speed and 30 down to 0 give Slowness.
        if (tickCount % 5 == 0) {
            var effect = effectTimer <= 30 ? MobEffects.SLOWNESS : MobEffects.SPEED;
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(2), p ->
                    !p.isSpectator() && !p.isCreative() && hasLineOfSight(p))) {
                player.addEffect(new MobEffectInstance(effect, 5, 5, true, false));
            }
        }
        if (effectTimer <= 0) effectTimer = 60;
    }

    @Override public boolean doHurtTarget(ServerLevel level, net.minecraft.world.entity.Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // The effect is applied only when the attack landed on a living target; kinds other than
        // these three add nothing.
        if (hit && target instanceof LivingEntity living) {
            MobEffectInstance effect = switch (kind) {
                case FIEND -> new MobEffectInstance(MobEffects.BLINDNESS, 150, 2, true, false);
                case FLESH_EATER -> new MobEffectInstance(MobEffects.HUNGER, 160, 15, true, false);
                case SLIMER -> new MobEffectInstance(MobEffects.POISON, 120, 15, true, false);
                default -> null;
            };
            if (effect != null) living.addEffect(effect);
        }
        return hit;
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource damage, float amount) {
        // Returning false cancels the hit: the distorter ignores magic damage and legacy-magic
        // damage whose type id is blaster, and the slimer ignores gun damage.
        if (kind == AbyssActors.Kind.DISTORTER && (OriginalBossHooks.isMagicDamage(damage, this, amount)
                || damage.is(OriginalBossHooks.LEGACY_MAGIC) && damage.type().msgId().equals("blaster"))) return false;
        if (kind == AbyssActors.Kind.SLIMER && damage.is(AoaDamage.GUN)) return false;
        return super.hurtServer(level, damage, amount);
    }

    /**
     * Flesh eaters refuse every effect through both checks.
     */
    @Override public boolean canBeAffected(MobEffectInstance effect) {
        return kind != AbyssActors.Kind.FLESH_EATER && super.canBeAffected(effect);
    }
    @Override public boolean isAffectedByPotions() {
        return kind != AbyssActors.Kind.FLESH_EATER && super.isAffectedByPotions();
    }

    @Override protected SoundEvent getAmbientSound() { return AbyssActors.sound(kind, "living"); }
    @Override protected SoundEvent getHurtSound(DamageSource damage) { return AbyssActors.sound(kind, "hit"); }
    @Override protected SoundEvent getDeathSound() { return AbyssActors.sound(kind, "death"); }
    /**
     * Natural spawns produce one mob per group.
     */
    @Override public int getMaxSpawnClusterSize() { return 1; }

    @Override public void travel(Vec3 motion) {
        // Movement is delegated to OriginalHunterTravel, with a callback that clears shared entity
        // flag 7.
        OriginalHunterTravel.travel(this, motion, false, () -> setSharedFlag(Entity.FLAG_FALL_FLYING, false));
    }

    @Override public void calculateEntityAnimation(boolean flying) {
        // Walk animation speed is the horizontal distance moved since the last tick times 4,
        // capped at 1; moving 0.1 blocks gives 0.4, and 0.25 or more gives 1.
        double x = getX() - xo, z = getZ() - zo;
        float movement = (float) Math.sqrt(x * x + z * z) * 4;
        walkAnimation.update(Math.min(movement, 1), 0.4F, 1.0F);
    }

    @Override protected void dropFromLootTable(ServerLevel level, DamageSource damage, boolean byPlayer) {
        // Drops come from the kind's loot path through OriginalMobLoot instead of the entity's
        // default loot table.
        OriginalMobLoot.drop(this, level, damage, byPlayer, kind.loot(), true);
    }
}
