/*
 * Defines the Dreadguard, a melee monster that plagues what it hits and, on a timed cycle, stands
 * still and sprays dread damage at whatever lies along its gaze. A synced integer timer drives
 * that cycle from aiStep. The timer is saved with the entity and restored on load. headLookTarget
 * picks the focus of each spray tick, dreadHit deals the damage and plague applies the effect.
 * Hardcore config raises base stats at construction and adds extra player damage in doHurtTarget.
 * finalizeSpawn dresses the guard in the set from NativeDreadguardEquipment and applies a
 * date-gated attack bonus.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.EntityUtil;
import com.welvadex.abyssalcraft.api.entity.IDreadEntity;

import java.time.LocalDate;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class NativeDreadguard extends Monster implements IDreadEntity {

    /**
     * Synced to clients. Positive values are the spray ticks left, while zero and below count the
     * cooldown. It starts at 0 and drops by one every tick.
     */
    private static final EntityDataAccessor<Integer> BARF =
            SynchedEntityData.defineId(NativeDreadguard.class, EntityDataSerializers.INT);
    public static final ResourceKey<DamageType> DREAD = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.parse("abyssalcraft:dread"));
    /**
     * A fixed modifier id, so finalizeSpawn can find and remove an earlier copy before adding the
     * bonus again.
     */
    private static final Identifier HALLOWEEN =
            Identifier.parse("abyssalcraft:dreadguard_halloween_attack");

    public NativeDreadguard(EntityType<? extends NativeDreadguard> type, Level level) {
        super(type, level);
        // Hardcore doubles the base health and attack from attributes(), so 120 becomes 240 and 10
        // becomes 20. setHealth then lifts current health to the new maximum; without it the guard
        // would keep the health set before the change.
        if (NativeShadowConfig.hardcore()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(240.0);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(20.0);
            setHealth(getMaxHealth());
        }
    }

    /**
     * Base stats registered for the entity type through EntityAttributeCreationEvent. The
     * constructor may override the first two.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23f)
                .add(Attributes.ARMOR, 2.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BARF, 0);
    }

    public int barfTimer() {
        return entityData.get(BARF);
    }

    /**
     * Writes through synced data, so clients receive the new value.
     */
    public void barfTimer(int ticks) {
        entityData.set(BARF, ticks);
    }

    @Override
    protected void registerGoals() {
        // Melee chase at priority 2 comes ahead of wandering and looking around. Among the target
        // goals, retaliation against attackers comes first, then the nearest player.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(4, new RandomStrollGoal(this, 1.0));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int getArmorValue() {
        // A full dread set gives 3+6+8+3=20 armor points on top of the base 2, so the uncapped
        // value would read 22.
        return Math.min(20, super.getArmorValue());
    }

    // Never loses air, so it cannot drown.
    @Override
    protected int decreaseAirSupply(int air) {
        return air;
    }

    /**
     * Entities that EntityUtil counts as dread are skipped by plague.
     */
    private static boolean immune(LivingEntity entity) {
        return EntityUtil.isEntityDread(entity);
    }

    /**
     * Gives 100 ticks of dplague at amplifier 0. If that effect is not registered, this throws
     * IllegalStateException instead of skipping, so every hit or spray tick on a non-dread target
     * depends on it.
     */
    private void plague(LivingEntity entity) {
        if (immune(entity))
            return;
        Identifier plague = Identifier.parse("abyssalcraft:dplague");
        if (!BuiltInRegistries.MOB_EFFECT.containsKey(plague))
            throw new IllegalStateException("Real Dreadguard requires registered original dplague");
        entity.addEffect(new MobEffectInstance(
                BuiltInRegistries.MOB_EFFECT.get(plague).orElseThrow(), 100, 0));
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity entity) {
        // Plague only follows a hit that succeeded.
        boolean hit = super.doHurtTarget(level, entity);
        if (hit && entity instanceof LivingEntity living)
            plague(living);
        // In hardcore mode, players take extra HARDCORE_MELEE damage whether or not the normal hit
        // landed. The amount is 3 times the configured damage, floored at 1: a setting of 0.5
        // gives 3 and 2 gives 6.
        if (NativeShadowConfig.hardcore() && entity instanceof Player)
            entity.hurtServer(level,
                    new DamageSource(level.registryAccess()
                            .lookupOrThrow(Registries.DAMAGE_TYPE)
                            .getOrThrow(NativeShadowMob.HARDCORE_MELEE), this),
                    3.0f * (float) Math.max(1.0, NativeShadowConfig.damage()));
        return hit;
    }

    @Override
    public void aiStep() {
        // The value is read before any reset, so a spray started on this tick does not act until
        // the next one.
        int timer = barfTimer();
        // Starts a 60-tick spray when a target is within 8 blocks (64 squared) and the timer has
        // counted down to -200. A fresh guard starts at 0, so it also waits 200 ticks. Example: at
        // -200 the timer becomes 60 and the decrement below turns it into 59; spraying then runs
        // while the timer stays positive.
        if (getTarget() != null && distanceToSqr(getTarget()) <= 64.0 && timer <= -200)
            barfTimer(60);
        if (timer > 0) {
            // Zeroes horizontal motion but keeps the vertical part, so the guard stands still yet
            // can still fall.
            setDeltaMovement(getDeltaMovement().multiply(0.0, 1.0, 0.0));
            setSpeed(0.0f);
            // Only the server reaches this block, so damage, sound and the event broadcast all
            // happen server-side.
            if (level() instanceof ServerLevel level) {
                level.broadcastEntityEvent(this, (byte) 23);
                // Plays a sound every fifth tick during the first half of the spray (timer above
                // 30). Volume ranges from 0.7 to 1.7 and pitch from 0.2 to 0.7.
                if (tickCount % 5 == 0 && timer > 30)
                    playSound(NativeDreadlandsSounds.BARF.get(), 0.7f + random.nextFloat(),
                            random.nextFloat() * 0.5f + 0.2f);
                // When there is no focus, nothing takes damage this tick, even with entities
                // nearby.
                LivingEntity focus = headLookTarget(level);
                if (focus != null) {
                    // Each living entity other than the guard within 2 blocks of the focus's box
                    // has a one-in-three chance of a hit. The focus lies inside that box too, so it
                    // can be hit by the roll and then again below.
                    for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class,
                            focus.getBoundingBox().inflate(2.0),
                            entity -> entity != this && entity.isAlive())) {
                        if (random.nextInt(3) == 0)
                            dreadHit(level, nearby);
                    }
                    dreadHit(level, focus);
                }
            }
        }
        // Decrements every tick, including during cooldown. After a spray ends at 0, the value
        // counts down to -200 before another spray can start.
        barfTimer(barfTimer() - 1);
        // Vanilla movement runs after the spray logic has cleared speed and horizontal motion.
        super.aiStep();
    }

    private void dreadHit(ServerLevel level, LivingEntity target) {
        // Damage falls off with distance from the guard: 4.5 when touching, 2.5 at 2 blocks and
        // 0.5 at 4 blocks.
        float damage = (float) (4.5 - distanceTo(target));
        // Plague follows only when hurtServer reports that the damage was applied.
        if (target.hurtServer(level, NativeDreadPlague.damage(level), damage))
            plague(target);
    }

    // Picks the closest living entity along the look direction within a random reach, stopping at blocks.
    private LivingEntity headLookTarget(ServerLevel level) {
        // Reach is drawn at random from [4, 12) on each call, so the spray's length varies from
        // tick to tick.
        double reach = 4.0 + random.nextDouble() * 8.0;
        Vec3 start = getEyePosition();
        Vec3 look = getViewVector(1.0f);
        Vec3 end = start.add(look.scale(reach));
        BlockHitResult block = level.clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // blockPos stays null on a miss, which leaves each axis distance at full reach.
        BlockPos blockPos = block.getType() == HitResult.Type.MISS ? null : block.getBlockPos();
        Vec3 rayEnd = blockPos == null ? end : block.getLocation();
        // Each axis distance is the gap from the guard's position to the hit block on that axis,
        // capped at reach. For example, reach 10 and a block 3 blocks away on x gives distanceX 3.
        double distanceX = blockPos == null ? reach : Math.min(reach, Math.abs(getX() - blockPos.getX()));
        double distanceY = blockPos == null ? reach : Math.min(reach, Math.abs(getY() - blockPos.getY()));
        double distanceZ = blockPos == null ? reach : Math.min(reach, Math.abs(getZ() - blockPos.getZ()));
        double bestDistance = 0.0;
        LivingEntity best = null;
        // Candidates are searched in the guard's own box, shifted along the look vector by those
        // per-axis distances and grown by 4. The guard itself and dead entities are excluded.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().move(look.x * distanceX, look.y * distanceY,
                        look.z * distanceZ).inflate(4.0),
                entity -> entity != this && entity.isAlive())) {
            // Each candidate's box is grown by its pick radius, then tested against the ray from
            // the eye to the end point, or to the block hit when there is one.
            AABB box = candidate.getBoundingBox().inflate(candidate.getPickRadius());
            Optional<Vec3> hit = box.clip(start, rayEnd);
            // An eye position already inside a candidate's box counts as distance 0.
            if (box.contains(start)) {
                if (bestDistance >= 0.0) {
                    best = candidate;
                    bestDistance = 0.0;
                }
            } else if (hit.isPresent()) {
                double distance = start.distanceTo(hit.get());
                // A bestDistance of 0 also means nothing has been picked yet. The first ray hit is
                // always taken, and later ones replace it only when nearer.
                if (distance < bestDistance || bestDistance == 0.0) {
                    best = candidate;
                    bestDistance = distance;
                }
            }
        }
        // Null when no candidate's box meets the ray.
        return best;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, SpawnGroupData data) {
        // Equipment is added after the superclass's spawn setup. A pumpkin head item chosen below
        // replaces the dread helmet.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        NativeDreadguardEquipment.equip(this);
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        // Removing the bonus first means a guard never carries it twice, and a guard finalized on
        // any other day has none.
        attack.removeModifier(HALLOWEEN);
        LocalDate today = LocalDate.now();
        // Only when the local month and day match does attack gain +5, taking it from 10 to 15, or
        // from 20 to 25 in hardcore.
        if (today.getMonthValue() == 10 && today.getDayOfMonth() == 31) {
            attack.addPermanentModifier(new AttributeModifier(
                    HALLOWEEN, 5.0, AttributeModifier.Operation.ADD_VALUE));
            // A quarter of those guards get a pumpkin head that never drops. Overall, 2.5% get a
            // jack o'lantern and 22.5% a carved pumpkin.
            if (random.nextFloat() < 0.25f) {
                setItemSlot(EquipmentSlot.HEAD, new ItemStack(random.nextFloat() < 0.1f
                        ? Blocks.JACK_O_LANTERN : Blocks.CARVED_PUMPKIN));
                setDropChance(EquipmentSlot.HEAD, 0.0f);
            }
        }
        return result;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saved so that a spray or cooldown resumes after reload.
        output.putInt("BarfTimer", barfTimer());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as 0, the same as a freshly created guard.
        barfTimer(input.getIntOr("BarfTimer", 0));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return NativeDreadlandsSounds.AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return NativeDreadlandsSounds.HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return NativeDreadlandsSounds.DEATH.get();
    }
}
