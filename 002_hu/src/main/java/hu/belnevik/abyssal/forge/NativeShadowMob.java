/*
 * Defines the three shadow mobs, told apart only by their registry path, which kind() maps to 0, 1
 * or 2 and which indexes every per-kind table. All kinds take no damage from shadow, magic and
 * several mod damage types or from hits by other IOmotholEntity attackers, and in hardcore they
 * add extra melee damage to players. Kind 2 alone has a breath attack. Each server tick, aiStep
 * calls breath, which stalls the mob and damages and blinds whatever its gaze line meets and the
 * entities near it. It also sends entity event 23 so that clients draw the smoke in
 * handleEntityEvent. breathTimer paces the attack and is saved only for kind 2.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.IOmotholEntity;

import java.time.LocalDate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FleeSunGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;

public final class NativeShadowMob extends Monster implements IOmotholEntity {
    /**
     * Damage type of the breath attack; shadowDamage builds a source from it, and hurtServer makes
     * every shadow mob immune to it.
     */
    public static final ResourceKey<DamageType> SHADOW = ResourceKey.create(Registries.DAMAGE_TYPE,
            net.minecraft.resources.Identifier.parse("abyssalcraft:shadow"));
    /**
     * Damage type for the extra hardcore melee hits that doHurtTarget deals to players.
     */
    public static final ResourceKey<DamageType> HARDCORE_MELEE = ResourceKey.create(Registries.DAMAGE_TYPE,
            net.minecraft.resources.Identifier.parse("abyssalcraft:shadow_melee"));
    /**
     * Positive while a breath is running and counts down one per tick; it keeps falling below
     * zero, and a new breath may start only at -300 or lower.
     */
    private int breathTimer;

    public int breathTimer() { return breathTimer; }

    public NativeShadowMob(EntityType<? extends NativeShadowMob> type, Level level) {
        super(type, level);
        // Hardcore replaces the base values from attributes(); for kind 1, max health goes from 50
        // to 100, and current health is refilled to the new maximum.
        if (NativeShadowConfig.hardcore()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(new double[]{40, 100, 200}[kind()]);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(new double[]{12, 16, 20}[kind()]);
            setHealth(getMaxHealth());
        }
    }

    /**
     * Any entity type whose path is not one of these three names throws, so this class must only
     * be registered for those types.
     */
    public int kind() { return switch (BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath()) {
        case "shadowcreature" -> 0; case "shadowmonster" -> 1; case "shadowbeast" -> 2;
        default -> throw new IllegalStateException("Unknown native shadow type " + getType());
    }; }
    public static AttributeSupplier.Builder attributes(int kind) {
        // Default stats by kind: kind 0 has 20 health and 6 attack, kind 2 has 100 and 10, and
        // kind 2 alone gets 0.3 knockback resistance instead of 0.2.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, new double[]{20, 50, 100}[kind])
                .add(Attributes.ATTACK_DAMAGE, new double[]{6, 8, 10}[kind])
                .add(Attributes.KNOCKBACK_RESISTANCE, kind == 2 ? .3 : .2);
    }
    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Lower priority numbers win, so melee at speed 0.35 outranks wandering; the true flag
        // keeps the mob chasing a target even when it is out of sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, .35, true));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, .35));
        goalSelector.addGoal(4, new RandomStrollGoal(this, .35));
        goalSelector.addGoal(5, new FleeSunGoal(this, .35));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8));
        // Retaliates against attackers first, then seeks the nearest player it can see.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
    @Override public boolean canBreatheUnderwater() { return true; }
    /**
     * Poison never applies; every other effect falls through to the normal rules.
     */
    @Override public boolean canBeAffected(MobEffectInstance effect) { return effect.getEffect() != MobEffects.POISON && super.canBeAffected(effect); }
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returns false, taking no damage, for the shadow, magic, dread, coralium, antimatter and
        // acid types, and for any source whose attacker is another IOmotholEntity.
        if (source.is(SHADOW) || source.getEntity() instanceof IOmotholEntity || source.is(DamageTypes.MAGIC)
                || source.is(ResourceKey.create(Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.parse("abyssalcraft:dread")))
                || source.is(ResourceKey.create(Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.parse("abyssalcraft:coralium")))
                || source.is(ResourceKey.create(Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.parse("abyssalcraft:antimatter")))
                || source.is(ResourceKey.create(Registries.DAMAGE_TYPE, net.minecraft.resources.Identifier.parse("abyssalcraft:acid")))) return false;
        return super.hurtServer(level, source, amount);
    }
    /**
     * Builds a shadow damage source with no attacker; prepareDeath in the live checks uses it to
     * kill the player.
     */
    public static DamageSource shadowDamage(ServerLevel level) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(SHADOW));
    }
    @Override public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Kind 2 swings both arms and makes its normal attack; then in hardcore it adds a hit
        // worth 3 times the configured damage to players, whether or not the normal attack landed.
        if (kind() == 2) {
            swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
            swing(InteractionHand.OFF_HAND, SwingAnimation.DEFAULT);
            boolean hit = super.doHurtTarget(level, target);
            if (NativeShadowConfig.hardcore() && target instanceof Player) {
                target.hurtServer(level, new DamageSource(level.registryAccess()
                        .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(HARDCORE_MELEE), this),
                        3 * (float) NativeShadowConfig.damage());
            }
            return hit;
        }
        // Kinds 0 and 1 add the hardcore hit, 1.5 times the configured damage, before the normal
        // attack; with a configured damage of 4 that is 6 extra.
        if (NativeShadowConfig.hardcore() && target instanceof Player) {
            target.hurtServer(level, new DamageSource(level.registryAccess()
                    .lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(HARDCORE_MELEE), this),
                    1.5F * (float) NativeShadowConfig.damage());
        }
        return super.doHurtTarget(level, target);
    }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return NativeShadowSounds.HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return NativeShadowSounds.DEATH.get(); }
    /**
     * Kind 0 pitch is a - 0.2b + 1.3 for random a and b in [0, 1), so it lies between 1.1 and 2.3;
     * kind 2 uses 0.6 instead, giving 0.4 to 1.6; kind 1 keeps the default.
     */
    @Override public float getVoicePitch() { return kind() == 0 ? random.nextFloat() - random.nextFloat() * .2f + 1.3f
            : kind() == 2 ? random.nextFloat() - random.nextFloat() * .2f + .6f : super.getVoicePitch(); }
    @Override public void aiStep() {
        if (NativeShadowConfig.particles() && level().isClientSide()) {
            // The particle count scales with the light value: below 0.1 there are none; at 0.5 the
            // loop runs while i < 1.0, giving one particle; at 0.8 it gives two.
            float size = getLightLevelDependentMagicValue();
            for (int i = 0; i < 2 * (size > .1f ? size : 0); i++) level().addParticle(ParticleTypes.LARGE_SMOKE, getX()
                    + (random.nextDouble() - .5) * getBbWidth(), getY() + random.nextDouble() * getBbHeight(),
                    getZ() + (random.nextDouble() - .5) * getBbWidth(), 0, 0, 0);
        }
        // The breath runs only on the server; clients learn of it through the entity event and
        // draw its smoke themselves.
        if (kind() == 2 && level() instanceof ServerLevel server) breath(server);
        super.aiStep();
    }
    private void breath(ServerLevel server) {
        // Starts a 100-tick breath when a target is within 8 blocks (64 squared) and the timer has
        // fallen to -300; since the timer is back at 0 as a breath ends, at least 300 ticks pass
        // between breaths, and a fresh mob waits 300 ticks.
        if (getTarget() != null && distanceToSqr(getTarget()) <= 64 && breathTimer <= -300) breathTimer = 100;
        if (breathTimer > 0) {
            // Cuts horizontal motion to 5% each tick so the mob stands still while breathing.
            setDeltaMovement(getDeltaMovement().multiply(.05, 1, .05));
            // Event 23 is handled in handleEntityEvent on clients to spray smoke along the view
            // line.
            server.broadcastEntityEvent(this, (byte) 23);
            if (tickCount % 5 == 0) server.playSound(null, BlockPos.containing(getX() + .5, getY()
                    + getEyeHeight(), getZ() + .5), SoundEvents.GHAST_SHOOT, SoundSource.HOSTILE,
                    .5f + random.nextFloat(), random.nextFloat() * .7f + .3f);
            // The main victim is whatever living entity the gaze ray meets first; every entity
            // other than this mob within 2 blocks of it, the victim included, has a one in three
            // chance per tick of a weaker hit with 100-tick effects.
            LivingEntity target = headLookTarget(server);
            if (target != null) {
                for (LivingEntity nearby : server.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(2), e -> e != this && e.isAlive())) {
                    if (random.nextInt(3) == 0) shadowHit(server, nearby, 100);
                }
                shadowHit(server, target, 200);
            }
        }
        breathTimer--;
    }
    private void shadowHit(ServerLevel server, LivingEntity target, int duration) {
        // Damage falls off with distance from this mob: 4.5 at contact, 3 at 1.5 blocks, nothing
        // at 4.5 or more; effects apply only if the hit was accepted.
        float damage = (float) (4.5 - distanceTo(target));
        if (damage > 0 && target.hurtServer(server, shadowDamage(server), damage)) {
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, duration));
            // Slowness at amplifier 1, which is level II.
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, 1));
        }
    }
    private LivingEntity headLookTarget(ServerLevel server) {
        // The ray length is random between 4 and 12 blocks; a block hit shortens closest to the
        // block's distance, so entities behind the block cannot be chosen.
        double range = 4 + random.nextDouble() * 8, closest = range;
        var from = getEyePosition();
        var to = from.add(getViewVector(1).scale(range));
        var hit = server.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) closest = from.distanceTo(hit.getLocation());
        LivingEntity selected = null;
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().expandTowards(getViewVector(1).scale(range)).inflate(4),
                e -> e != this && e.isAlive())) {
            // Each candidate box is widened by its pick radius and clipped against the ray; an eye
            // already inside the box counts as distance 0 and a miss as infinity, and the nearest
            // entity under closest wins.
            var box = entity.getBoundingBox().inflate(entity.getPickRadius());
            var clip = box.clip(from, to);
            double distance = box.contains(from) ? 0 : clip.map(from::distanceTo)
                    .orElse(Double.POSITIVE_INFINITY);
            if (distance < closest) { closest = distance; selected = entity; }
        }
        return selected;
    }
    @Override public void handleEntityEvent(byte event) {
        // On the client only, launches 15 smoke particles along the view vector at speed 0.5 to 1
        // with a small Gaussian spread.
        if (event == 23) {
            var vector = getViewVector(1);
            if (level().isClientSide() && NativeShadowConfig.particles()) for (int i = 0; i < 15; i++) {
                double spread = 5 + random.nextDouble() * 2.5, velocity = .5 + random.nextDouble() * .5;
                level().addParticle(ParticleTypes.LARGE_SMOKE, getX() + random.nextDouble() - .5,
                        getEyeY() + random.nextDouble() - .5, getZ() + random.nextDouble() - .5,
                        (vector.x + random.nextGaussian() * .0075f * spread) * velocity,
                        (vector.y + random.nextGaussian() * .0075f * spread) * velocity,
                        (vector.z + random.nextGaussian() * .0075f * spread) * velocity);
            }
        } else super.handleEntityEvent(event);
    }
    @Override public SpawnGroupData finalizeSpawn(ServerLevelAccessor lvl, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(lvl, difficulty, reason, spawnData);
        LocalDate date = LocalDate.now();
        // On one fixed calendar day, a mob with an empty head slot has a 25% chance of a pumpkin,
        // and one in ten of those is a jack o'lantern; the drop chance of 0 means it is never
        // dropped.
        if (getItemBySlot(EquipmentSlot.HEAD).isEmpty() && date.getMonthValue() == 10
                && date.getDayOfMonth() == 31 && random.nextFloat() < .25f) {
            setItemSlot(EquipmentSlot.HEAD, new ItemStack(random.nextFloat() < .1f
                    ? Blocks.JACK_O_LANTERN : Blocks.CARVED_PUMPKIN));
            setDropChance(EquipmentSlot.HEAD, 0);
        }
        return result;
    }
    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only kind 2 writes the timer; reading falls back to 0 when the key is absent, as it is
        // for kinds 0 and 1.
        if (kind() == 2) output.putInt("BreathTimer", breathTimer);
    }
    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        breathTimer = input.getIntOr("BreathTimer", 0);
    }
}
