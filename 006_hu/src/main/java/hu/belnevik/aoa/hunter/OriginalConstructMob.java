/*
 * Defines a configurable Crystevia construct monster whose behaviour is chosen entirely by the
 * Kind passed to its constructor. The constructor does several jobs in order: it scales stats for
 * hardcore, swaps in flight navigation and movement for flying kinds, and installs AI goals. The
 * flags on Kind (flying, ranged) and the identity checks for SPEED, STRENGTH, RESISTANCE, RANGE,
 * TERROR and CRYSTOCORE then steer immunities, effect boosts, regeneration, spawning, travel and
 * loot. Ranged kinds fire OriginalConstructShot projectiles through performRangedAttack. On
 * impact, each shot calls back into onProjectileEntityImpact, which applies damage with this
 * construct as the attacker.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.AoaDamage;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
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
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class OriginalConstructMob extends Monster implements RangedAttackMob, OriginalRangedAttacker, OriginalFlightGoals.Actor {
    /**
     * Boolean synced from server to clients so that isShooting returns the same value on both
     * sides; setSwingingArms is the only writer shown.
     */
    private static final EntityDataAccessor<Boolean> SHOOTING = SynchedEntityData.defineId(
            OriginalConstructMob.class,
            EntityDataSerializers.BOOLEAN
    );

    public final OriginalCrysteviaMobs.Kind kind;

    public OriginalConstructMob(EntityType<? extends OriginalConstructMob> type, Level level, OriginalCrysteviaMobs.Kind kind) {
        super(type, level);
        this.kind = kind;
        this.xpReward = kind.xp();
        // Hardcore scaling works on base values, e.g. a kind with health 40 and armor 8 becomes 80
        // health and 10 armor. Ranged kinds keep their melee damage because their damage comes
        // from onProjectileEntityImpact, which applies its own ×1.5.
        if (OriginalHunters.HARDCORE.get()) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(kind.health * 2.0D);
            this.getAttribute(Attributes.ARMOR).setBaseValue(kind.armor * 1.25D);
            if (!kind.ranged()) {
                this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(kind.damage * 1.5D);
            }
        }
        // Runs after the health change so the mob spawns at full health at the scaled maximum
        // rather than the old one.
        this.setHealth(this.getMaxHealth());
        if (kind.flying()) {
            this.navigation = new FlyingPathNavigation(this, level);
            this.moveControl = new OriginalFlightGoals.FlightMove(this);
        }
        if (kind == OriginalCrysteviaMobs.Kind.SPEED) {
            this.setSpeed(1.6F);
        }
        // Goals are installed here, once kind is assigned, because registerGoals runs inside the
        // superclass constructor while kind is still null.
        installGoals();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SHOOTING, false);
    }

    /**
     * Left empty on purpose; installGoals takes its place.
     */
    @Override
    protected void registerGoals() {
    }

    public void setSwingingArms(boolean swinging) {
        this.entityData.set(SHOOTING, swinging);
    }

    public boolean isShooting() {
        return this.entityData.get(SHOOTING);
    }

    private void installGoals() {
        if (this.kind.flying()) {
            // Flying kinds get all their goals from OriginalFlightGoals through the Actor
            // callbacks below, and the flag passed is true for melee kinds; none of the ground
            // goals that follow are added for them.
            OriginalFlightGoals.register(this, !this.kind.ranged());
            return;
        }
        this.goalSelector.addGoal(1, new FloatGoal(this));
        if (this.kind.ranged()) {
            // For ranged kinds, returning to the restriction area outranks the ranged goal. Melee
            // kinds order these the other way, so a fight is not cut short.
            this.goalSelector.addGoal(2, new MoveTowardsRestrictionGoal(this, 1.0D));
            this.goalSelector.addGoal(3, new OriginalLingerRangedGoal(this));
        } else {
            this.goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
            this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0D));
        }
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Highest target priority: only tame minions are picked. Those must be dealt with before
        // the construct retaliates or chases players.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (target, level) ->
                ((TamableAnimal) target).isTame()));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
    @Override public void addFlightGoal(int priority, Goal goal) { this.goalSelector.addGoal(priority, goal); }
    @Override public void addFlightTarget(int priority, Goal goal) { this.targetSelector.addGoal(priority, goal); }
    @Override public OriginalConstructMob actor() { return this; }

    @Override
    public PathNavigation getNavigation() {
        // The null check covers calls made during superclass construction, before kind is set; the
        // same guard appears in getMovementEmission and getSoundSource.
        return this.kind != null && this.kind.flying()
                ? this.navigation
                : super.getNavigation();
    }

    /** Only explicitly ranged constructs are magic immune;
     *  melee constructs can still be damaged with magic. */
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Void damage is checked first, so no kind can become immune to falling out of the world.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return false;
        }
        // CRYSTOCORE skips the general ranged immunity and only shrugs off gun damage that is also
        // tagged as a projectile.
        if (this.kind == OriginalCrysteviaMobs.Kind.CRYSTOCORE) {
            return source.is(AoaDamage.GUN) && source.is(DamageTypeTags.IS_PROJECTILE)
                    || super.isInvulnerableTo(level, source);
        }
        // && binds tighter than ||, so the magic check applies only to RANGE, while ranged-damage
        // immunity applies to every kind except CRYSTOCORE.
        return OriginalBossHooks.isRangedDamage(source, this, 1.0F)
                || this.kind == OriginalCrysteviaMobs.Kind.RANGE
                && OriginalBossHooks.isMagicDamage(source, this, 1.0F)
                || super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return this.kind == OriginalCrysteviaMobs.Kind.RESISTANCE || super.ignoreExplosion(explosion);
    }

    @Override
    public boolean addEffect(MobEffectInstance instance, Entity entity) {
        int amplifier = instance.getAmplifier();
        boolean changed = false;
        // Each kind amplifies its matching effect. Resistance amplifier 0 becomes 1. Speed 0
        // becomes 2 and 1 becomes 4. Strength 0 becomes 4 and 1 becomes 8.
        if (this.kind == OriginalCrysteviaMobs.Kind.RESISTANCE && instance.getEffect().equals(MobEffects.RESISTANCE)) {
            amplifier++;
            changed = true;
        }
        if (this.kind == OriginalCrysteviaMobs.Kind.SPEED && instance.getEffect().equals(MobEffects.SPEED)) {
            amplifier = (amplifier + 1) * 2;
            changed = true;
        }
        if (this.kind == OriginalCrysteviaMobs.Kind.STRENGTH && instance.getEffect().equals(MobEffects.STRENGTH)) {
            amplifier = (amplifier + 1) * 4;
            changed = true;
        }
        if (changed) {
            // The boosted copy is merged into the caller's own instance before it is passed on, so
            // the stronger amplifier is what super.addEffect stores.
            instance.update(new MobEffectInstance(
                    instance.getEffect(),
                    instance.getDuration(),
                    amplifier,
                    instance.isAmbient(),
                    instance.isVisible()
            ));
        }
        return super.addEffect(instance, entity);
    }

    @Override
    public void tick() {
        super.tick();
        // Regenerates 0.1 health every tick while damaged, about 2 health per second at 20 ticks
        // per second; CRYSTOCORE never regenerates.
        if (kind != OriginalCrysteviaMobs.Kind.CRYSTOCORE && this.isAlive() && this.getHealth() < this.getMaxHealth()) {
            this.heal(0.1F);
        }
        // Only the server removes flying kinds in peaceful, so clients do not discard them on
        // their own.
        if (this.kind.flying() && !level().isClientSide() && level().getDifficulty() == Difficulty.PEACEFUL) {
            this.discard();
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        // consumeBlank comes last in the && chain, so a blank realmstone is taken only after a
        // successful hit by a STRENGTH construct that has Strength on a living player.
        if (hurt && kind == OriginalCrysteviaMobs.Kind.STRENGTH && target instanceof Player player
                && player.getHealth() > 0 && this.hasEffect(MobEffects.STRENGTH) && consumeBlank(player)) {
            ItemStack reward = new ItemStack(OriginalCrysteviaMobs.requiredItem("immortallis_realmstone"));
            // If the inventory cannot take the reward, it is dropped at the player instead;
            // broadcastChanges then pushes the shrunk blank and any added reward to the client.
            if (!player.getInventory().add(reward)) {
                player.spawnAtLocation(level, reward, 0.5F);
            }
            player.inventoryMenu.broadcastChanges();
        }
        return hurt;
    }

    /** Consumes a Blank Realmstone from hand or player inventory/equipment; always succeeds in creative mode. */
    private boolean consumeBlank(Player player) {
        ItemStack blank = new ItemStack(OriginalCrysteviaMobs.requiredItem("blank_realmstone"));
        // Creative players pay nothing but still receive the reward in doHurtTarget.
        if (player.getAbilities().instabuild) {
            return true;
        }
        // Search order is main hand, then off hand, then the main inventory, then armor from feet
        // to head. Only the first matching stack loses one item.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            if (ItemStack.isSameItemSameComponents(held, blank)) {
                held.shrink(1);
                return true;
            }
        }
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (ItemStack.isSameItemSameComponents(stack, blank)) {
                stack.shrink(1);
                return true;
            }
        }
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD
        }) {
            ItemStack armor = player.getItemBySlot(slot);
            if (ItemStack.isSameItemSameComponents(armor, blank)) {
                armor.shrink(1);
                return true;
            }
        }
        return false;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float force) {
        OriginalConstructShot shot = new OriginalConstructShot(this);
        double dx = target.getX() - shot.getX();
        double dz = target.getZ() - shot.getZ();
        // Aims a third of the way up the target's bounding box rather than at its feet.
        double dy = target.getBoundingBox().minY + target.getBbHeight() / 3.0F - shot.getY();
        double horizontal = (float) Math.sqrt(dx * dx + dz * dz);
        // Adds lift in proportion to horizontal distance. At 10 blocks, a TERROR shot gets 0.5
        // extra and any other kind gets (10 + 0.2) × 0.2 = 2.04. Spread is 4 minus the difficulty
        // id, so 3 on easy, 2 on normal and 1 on hard.
        shot.shoot(dx, dy + (kind == OriginalCrysteviaMobs.Kind.TERROR ? horizontal * 0.05D : (horizontal + 0.2D) * 0.2F), dz, 1.6F, 4 - level().getDifficulty().getId());
        level().addFreshEntity(shot);
    }

    @Override
    public void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity target) {
        ServerLevel level = (ServerLevel) level();
        // Uses kind.damage instead of the attack attribute, so hardcore gives ranged kinds ×1.5
        // here.
        float damage = (float) kind.damage * (OriginalHunters.HARDCORE.get() ? 1.5F : 1.0F);
        // RANGE shots deal damage through OriginalHunterMagic and skip every check below.
        if (kind == OriginalCrysteviaMobs.Kind.RANGE) {
            OriginalHunterMagic.hurt(level, projectile, this, target, damage);
            return;
        }
        DamageSource source = damageSources().thrown(projectile, this);
        if (target instanceof LivingEntity living) {
            var rule = AoASkillTriggers.hunterRule(target.getType());
            // The hit is dropped if the target is immune to this thrown source, carries the
            // ranged-immune type tag, or has a hunter rule whose required level this construct
            // fails in OriginalHunterMob.canAttack.
            if (living.isInvulnerableTo(level, source) || target.typeHolder().is(AoaDamage.RANGED_IMMUNE)
                    || rule != null && !OriginalHunterMob.canAttack(this, rule.requiredLevel()))
                return;
            // The target's damage cooldown is cleared so that closely spaced shots each land, and
            // its velocity is flagged for syncing.
            living.damageCooldownTime = 0;
            target.syncVelocity = true;
            target.hurtServer(level, source, damage);
        } else if (target instanceof EndCrystal || target instanceof EnderDragonPart) {
            target.hurtServer(level, source, damage);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return OriginalCrysteviaMobs.sound("living"); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return OriginalCrysteviaMobs.sound("hit"); }
    @Override protected SoundEvent getDeathSound() { return OriginalCrysteviaMobs.sound("death"); }
    /**
     * Limits this mob to one per spawn cluster.
     */
    public int getMaxSpawnClusterSize() { return 1; }

    @Override
    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason spawnReason) {
        // Spawning fails in peaceful or on a failed roll: with SPAWN_FACTOR 0.4, ordinary kinds
        // pass 40% of the time and TERROR 10%. It also fails when block light beats a roll of 0–7,
        // so light 0 never blocks a spawn and light 8 or more always does.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get() / (this.kind == OriginalCrysteviaMobs.Kind.TERROR ? 4D : 1D)
                || level().getBrightness(LightLayer.BLOCK, blockPosition()) > random.nextInt(8)) {
            return false;
        }
        BlockPos below = blockPosition().below();
        // The block below must allow this entity type to spawn.
        return level().getBlockState(below).isValidSpawn(level(), below, getType());
    }

    /**
     * Ground kinds pass whether they are SPEED, plus a callback that clears shared flag 7.
     */
    @Override public void travel(Vec3 movement) { if (kind.flying()) OriginalFlightTravel.travel(this, movement); else OriginalHunterTravel.travel(this, movement, kind == OriginalCrysteviaMobs.Kind.SPEED, () -> this.setSharedFlag(Entity.FLAG_FALL_FLYING, false)); }
    public void calculateEntityAnimation(boolean flying) {
        // Horizontal distance since the last tick is scaled by 4 and capped at 1, so moving 0.1
        // blocks gives a walk animation speed of 0.4.
        float delta = (float) Math.sqrt((this.getX() - this.xo) * (this.getX() - this.xo)
                + (this.getZ() - this.zo) * (this.getZ() - this.zo)) * 4.0F;
        this.walkAnimation.update(Math.min(delta, 1.0F), 0.4F, 1.0F);
    }
    /**
     * Flying kinds take no fall damage, cannot climb, ignore block triggers, emit no movement
     * events, play sounds as neutral and never stop players from sleeping.
     */
    @Override public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return !kind.flying() && super.causeFallDamage(fallDistance, multiplier, source); }
    @Override protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) { if (!kind.flying()) super.checkFallDamage(y, onGround, state, pos); }
    @Override public boolean onClimbable() { return !kind.flying() && super.onClimbable(); }
    @Override public boolean isIgnoringBlockTriggers() { return kind.flying() || super.isIgnoringBlockTriggers(); }
    @Override protected MovementEmission getMovementEmission() { return this.kind != null && this.kind.flying() ? MovementEmission.NONE : super.getMovementEmission(); }
    @Override public SoundSource getSoundSource() { return this.kind != null && this.kind.flying() ? SoundSource.NEUTRAL : super.getSoundSource(); }
    @Override public boolean isPreventingPlayerRest(ServerLevel level, Player player) { return !kind.flying() && super.isPreventingPlayerRest(level, player); }
    /**
     * Every kind drops from its own kind.loot() table through OriginalMobLoot.
     */
    @Override protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) { OriginalMobLoot.drop(this, level, source, recentlyHit, kind.loot(), true); }
}
