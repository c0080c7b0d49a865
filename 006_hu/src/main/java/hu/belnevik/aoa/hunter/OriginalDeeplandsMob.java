/*
 * Defines one configurable hostile mob whose behaviour is chosen by its kind. The kind sets XP,
 * hardcore stat multipliers, climbing, sounds, special effects, death tribute, spawn rules and
 * loot. The three climbing kinds use wall-climber navigation. They set a synced CLIMBING bit from
 * horizontal collision on the server, and onClimbable reads that bit. Combat runs through
 * OriginalDeeplandsMeleeGoal, which calls back into doHurtTarget. Movement and drops are handed to
 * OriginalHunterTravel and OriginalMobLoot.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class OriginalDeeplandsMob extends Monster {
    /**
     * Bit 0 holds whether a climbing kind is pressed against a wall. It is written on the server
     * and synced so both sides agree on onClimbable.
     */
    private static final EntityDataAccessor<Byte> CLIMBING = SynchedEntityData.defineId(
        OriginalDeeplandsMob.class, EntityDataSerializers.BYTE);

    public final OriginalDeeplandsMobs.Kind kind;

    public OriginalDeeplandsMob(EntityType<? extends OriginalDeeplandsMob> type, Level level,
                                OriginalDeeplandsMobs.Kind kind) {
        super(type, level);
        this.kind = kind;
        this.xpReward = kind.vanillaXp();
        // Hardcore doubles health, raises damage by half and armor by a quarter.
        if (OriginalHunters.HARDCORE.get()) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2.0);
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.damage * 1.5);
            this.getAttribute(Attributes.ARMOR).setBaseValue(kind.armor * 1.25);
        }
        // Resets health after the attribute change so the mob starts at the new maximum.
        this.setHealth(this.getMaxHealth());
        if (kind == OriginalDeeplandsMobs.Kind.ROCK_CRITTER || kind == OriginalDeeplandsMobs.Kind.AROCKNID
            || kind == OriginalDeeplandsMobs.Kind.ROCK_CRAWLER) {
            this.navigation = new WallClimberNavigation(this, level);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLIMBING, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Lower numbers win. Tame minions are chosen before revenge or players, checked every 10
        // ticks, and must be visible but not reachable. Untamed ones are filtered out through the
        // TamableAnimal cast.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal(this, OriginalMinion.class, 10, true, false,
            (entity, level) -> ((TamableAnimal) entity).isTame()));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (kind == OriginalDeeplandsMobs.Kind.DOUBLER) {
            // Reapplied on every AI step, so any non-creative player within 10 blocks stays
            // blinded. Each application lasts 30 ticks at amplifier 1 and shows no particles.
            Player target = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(), 10.0D,
                entity -> !((Player) entity).getAbilities().instabuild);
            if (target != null) {
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 30, 1, true, false));
            }
        }
        // Server-only, with about a 1-in-250 chance each step to heal 25 health.
        if (kind == OriginalDeeplandsMobs.Kind.CAVE_CREEP && !this.level().isClientSide() && this.random.nextInt(250) == 0) {
            this.heal(25.0F);
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Weakness is applied only when the hit landed, and lasts 120 ticks.
        if (hit && kind == OriginalDeeplandsMobs.Kind.AROCKNID && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0, false, true));
        }
        return hit;
    }

    @Override
    public void tick() {
        super.tick();
        if ((kind == OriginalDeeplandsMobs.Kind.ROCK_CRITTER || kind == OriginalDeeplandsMobs.Kind.AROCKNID
            || kind == OriginalDeeplandsMobs.Kind.ROCK_CRAWLER) && !this.level().isClientSide()) {
            byte flags = this.entityData.get(CLIMBING);
            // Only bit 0 is changed, so other bits in the byte keep their value.
            this.entityData.set(CLIMBING, horizontalCollision ? (byte) (flags | 1) : (byte) (flags & ~1));
        }
    }

    @Override
    public boolean onClimbable() {
        return (kind == OriginalDeeplandsMobs.Kind.ROCK_CRITTER || kind == OriginalDeeplandsMobs.Kind.AROCKNID
            || kind == OriginalDeeplandsMobs.Kind.ROCK_CRAWLER)
            && (this.entityData.get(CLIMBING) & 1) != 0;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (kind == OriginalDeeplandsMobs.Kind.ROCK_CRITTER && !this.level().isClientSide()
            && this.level().dimension().identifier().equals(AoaLegacy.id("ancient_cavern"))) {
            Entity entity = source.getEntity();
            // Credit goes to a player who killed directly, or to the player owner of a tamable
            // killer. Any other cause gives no credit.
            Player killer = entity instanceof Player player ? player : entity instanceof TamableAnimal owned && owned.getOwner() instanceof Player ownerPlayer ? ownerPlayer : null;
            if (killer != null) {
                // Killing a rock critter in the ancient cavern grants Pluton tribute to the player or pet owner.
                PlayerSkills.addTribute(killer, "PLUTON", 8);
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Dwellers have no ambient sound; the other kinds use their "living" sound.
        return kind == OriginalDeeplandsMobs.Kind.DWELLER ? null : OriginalDeeplandsMobs.sound(kind, "living");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return OriginalDeeplandsMobs.sound(kind, "hit");
    }

    @Override
    protected SoundEvent getDeathSound() {
        return OriginalDeeplandsMobs.sound(kind, "death");
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Climbing kinds use the vanilla spider step sound.
        if (kind == OriginalDeeplandsMobs.Kind.ROCK_CRITTER || kind == OriginalDeeplandsMobs.Kind.AROCKNID
            || kind == OriginalDeeplandsMobs.Kind.ROCK_CRAWLER) {
            this.playSound(SoundEvents.SPIDER_STEP, 0.55F, 1.0F);
            return;
        }
        super.playStepSound(pos, state);
    }

    /**
     * Limits spawn groups to a single mob.
     */
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        // By operator precedence, the height cap at y ≥ 120 applies to all kinds except NIPPER and
        // KROR. Peaceful always blocks the spawn. A roll above SPAWN_FACTOR also fails, so a
        // factor of 0.25 lets about a quarter of attempts through.
        if (kind != OriginalDeeplandsMobs.Kind.NIPPER && kind != OriginalDeeplandsMobs.Kind.KROR
            && this.getY() >= 120.0 || level.getDifficulty() == Difficulty.PEACEFUL
            || this.random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get()) {
            return false;
        }
        // Fails when block light beats a roll from 0 to 7. Light 0 always passes and 8 or more
        // never does. Light 3 passes on rolls 3 to 7, which is 5 chances in 8.
        if (this.level().getBrightness(LightLayer.BLOCK, this.blockPosition()) > random.nextInt(8)) {
            return false;
        }
        BlockPos below = this.blockPosition().below();
        // Last, the block underneath must accept this entity type as a spawn.
        return this.level().getBlockState(below).isValidSpawn(this.level(), below, this.getType());
    }

    @Override
    public void travel(Vec3 input) {
        // Hands movement to the shared travel routine, passing false and a callback that clears
        // shared flag 7.
        OriginalHunterTravel.travel(this, input, false, () -> this.setSharedFlag(Entity.FLAG_FALL_FLYING, false));
    }

    @Override
    public void calculateEntityAnimation(boolean includeHeight) {
        // Uses only horizontal movement since the last tick, scaled by 4 and capped at 1. For
        // example, a 0.1-block step gives 0.4 and a 0.3-block step gives 1. Vertical climbing
        // alone does not advance the walk animation.
        float dx = (float) Math.sqrt((this.getX() - this.xo) * (this.getX() - this.xo)
            + (this.getZ() - this.zo) * (this.getZ() - this.zo)) * 4.0F;
        this.walkAnimation.update(Math.min(dx, 1.0F), 0.4F, 1.0F);
    }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean player) {
        // Drops come from the kind's own loot data rather than the entity type's loot table.
        OriginalMobLoot.drop(this, level, source, player, kind.loot, true);
    }
}
