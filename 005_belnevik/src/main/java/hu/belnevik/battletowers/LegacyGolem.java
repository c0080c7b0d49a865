/*
 * Boss mob that guards a tower: it sleeps until a nearby player is seen, it is hurt, or a chest or
 * hopper near it is clicked, and then it melees, shoots a LegacyFireball every 60 ticks at its
 * target and periodically leaps to land with a TowerBlast. A synced AWAKE flag gates every AI goal
 * through AwakeGoal, and the server-side counters rage, explosionAttack, attackCounter and
 * noTargetCountdown drive the custom tick logic before the vanilla tick runs. configure sets the
 * tower type, position and volume, and on death those decide the loot count and whether
 * TowerCollapse starts. All of this state is saved and restored.
 */
package hu.belnevik.battletowers;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class LegacyGolem extends Monster {
    private static final EntityDataAccessor<Boolean> AWAKE = SynchedEntityData.defineId(LegacyGolem.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> TOWER_TYPE = SynchedEntityData.defineId(LegacyGolem.class, EntityDataSerializers.INT);
    /**
     * Falls by 2 each tick while the golem is far from its target, above it or mid-leap; reaching
     * 0 triggers the leap, and -30 forces the landing.
     */
    private int rage;
    /**
     * 0 while idle and 1 from the leap until the landing.
     */
    private int explosionAttack;
    /**
     * Shot timer: the charge sound plays at 10, a shot fires on reaching 20, and the counter then
     * restarts at -40.
     */
    private int attackCounter;
    /**
     * Ticks left without a living target before the golem heals and goes back to sleep.
     */
    private int noTargetCountdown;
    private BlockPos tower = BlockPos.ZERO;
    private BoundingBox volume;
    /**
     * Guards die() so the loot and the collapse run only once, and it is saved so this still holds
     * after a reload.
     */
    private boolean deathHandled;

    public LegacyGolem(EntityType<? extends LegacyGolem> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        getPersistentData().putBoolean("hexxit26_no_infernal", true);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 300).add(Attributes.ATTACK_DAMAGE, 7).add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.FOLLOW_RANGE, 16);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(AWAKE, false); builder.define(TOWER_TYPE, 1); }

    public void configure(int type, BlockPos pos, BoundingBox volume) {
        // Only types 1 to 7 are accepted, which matches the command's argument range and the clamp
        // applied on load.
        if (type < 1 || type > 7) throw new IllegalArgumentException("Invalid original tower type");
        entityData.set(TOWER_TYPE, type);
        tower = pos.immutable();
        // The golem keeps its own BoundingBox instance rather than the caller's.
        this.volume = new BoundingBox(volume.minX(), volume.minY(), volume.minZ(), volume.maxX(), volume.maxY(), volume.maxZ());
        // Health and damage scale with the type: type 3 gives 150 + 150 = 300 health and 10
        // damage, and type 7 gives 500 and 14; setHealth then fills up to the new maximum.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(150 + 50 * type);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(7 + type);
        setHealth(getMaxHealth());
    }

    public int towerType() { return entityData.get(TOWER_TYPE); }
    public BoundingBox volume() { return volume; }
    public BlockPos towerPosition() { return tower; }
    public int rage() { return rage; }
    public boolean dormant() { return !entityData.get(AWAKE); }
    /**
     * Server only; the awaken sound and the 90-tick grace apply only on a change from dormant to
     * awake, and repeated calls on an awake golem just keep the flag set.
     */
    public void wake() { if (!level().isClientSide()) { if (dormant()) { noTargetCountdown = 90; level().playSound(null, blockPosition(), BattleTowers.sound("golemawaken"), SoundSource.HOSTILE, 2, 1.8F); } entityData.set(AWAKE, true); } }

    /**
     * Wrapping each goal keeps every goal registered, but none of them can start or continue while
     * the golem is dormant.
     */
    private Goal awake(Goal goal) { return new AwakeGoal(this, goal); }
    @Override protected void registerGoals() {
        goalSelector.addGoal(0, awake(new net.minecraft.world.entity.ai.goal.FloatGoal(this)));
        goalSelector.addGoal(1, awake(new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1, true)));
        goalSelector.addGoal(2, awake(new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 8)));
        targetSelector.addGoal(1, awake(new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this)));
        targetSelector.addGoal(2, awake(new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, Player.class, true)));
    }

    @Override public void tick() {
        if (!level().isClientSide() && isAlive()) {
            if (!dormant()) {
                // With no living target the countdown runs; once it drops below 1 the golem
                // returns to full health and rage 125, and it goes to sleep only if it is on the
                // ground, retrying each tick until it lands.
                if (getTarget() == null || !getTarget().isAlive()) {
                    if (--noTargetCountdown < 1) {
                        setHealth(getMaxHealth());
                        rage = 125;
                        explosionAttack = 0;
                        if (onGround()) entityData.set(AWAKE, false);
                    }
                } else {
                    noTargetCountdown = 90;
                    // Starting from rage 175 and losing 2 per tick, the leap comes 88 ticks after
                    // the golem was last close to and level with its target, and the upward push
                    // of 0.9 is added to its current motion.
                    if (rage <= 0 && explosionAttack == 0) {
                        level().playSound(null, blockPosition(), BattleTowers.sound("golemspecial"), SoundSource.HOSTILE, 2, 1.8F);
                        setDeltaMovement(getDeltaMovement().add(0, 0.9, 0));
                        explosionAttack = 1;
                    } else if ((rage <= -30 || onGround()) && explosionAttack == 1) {
                        // A golem at or below half health regains 20 on each landing.
                        if (getHealth() <= getMaxHealth() / 2) setHealth(getHealth() + 20);
                        // The power-4 blast just under its feet fires only when the golem is more
                        // than 0.3 blocks above its target.
                        if (getY() - getTarget().getY() > 0.3) TowerBlast.explode(level(), this, volume, getX(), getY() - 0.3, getZ(), 4);
                        rage = 125;
                        explosionAttack = 0;
                    }
                }
            }
            // This check comes after the awake block, so a golem that fell asleep this tick can be
            // woken again in the same tick by a player in range.
            if (dormant()) {
                Player player = level().getNearestPlayer(this, 6);
                // Needs a player within 6 blocks, in line of sight and neither in creative nor
                // spectator mode; waking this way starts rage at 175.
                if (player != null && getSensing().hasLineOfSight(player) && !player.isCreative() && !player.isSpectator()) {
                    wake();
                    setTarget(player);
                    rage = 175;
                }
            } else if (getTarget() != null) {
                // 36 is 6 squared: while the golem is within 6 blocks, not more than 0.3 above its
                // target and not mid-leap, rage stays at 175, and otherwise it drains by 2 per
                // tick.
                if (distanceToSqr(getTarget()) >= 36 || explosionAttack == 1 || getY() - getTarget().getY() > 0.3) rage -= 2; else rage = 175;
                if (attackCounter == 10) level().playSound(null, blockPosition(), BattleTowers.sound("golemcharge"), SoundSource.HOSTILE, 1, 1);
                // After a shot the counter climbs from -40 back to 20, so shots come 60 ticks
                // apart and the charge sound plays 10 ticks before each one.
                if (++attackCounter >= 20) {
                    shoot();
                    attackCounter = -40;
                }
            } else if (attackCounter > 0) {
                attackCounter--;
            }
        }
        super.tick();
    }

    public void shoot() {
        if (level() instanceof net.minecraft.server.level.ServerLevel && getTarget() != null) {
            LivingEntity target = getTarget();
            // Aims from 80% of the golem's height to the middle of the target's bounding box.
            Vec3 vec = new Vec3(target.getX() - getX(), target.getBoundingBox().minY + target.getBbHeight() / 2 - (getY() + getBbHeight() * 0.8), target.getZ() - getZ());
            // Converts the horizontal aim into yaw in degrees, so a target due +Z gives 0 and one
            // due +X gives -90, and turns the body to match.
            setYRot((float)(-Math.atan2(vec.x, vec.z) * 180 / Math.PI));
            yBodyRot = getYRot();
            LegacyFireball fireball = new LegacyFireball(level(), this, vec, volume);
            Vec3 look = getLookAngle();
            // The fireball spawns two blocks ahead horizontally, outside the golem's 1.1-wide
            // body, at the launch height shifted by half the vertical look.
            fireball.setPos(getX() + look.x * 2, getY() + getBbHeight() * 0.8 + look.y * 0.5, getZ() + look.z * 2);
            level().playSound(null, blockPosition(), SoundEvents.GHAST_SHOOT, SoundSource.HOSTILE, 1, 1);
            level().addFreshEntity(fireball);
        }
    }

    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, DamageSource source, float amount) {
        // Any living attacker wakes the golem and becomes its target before the damage is applied.
        if (source.getEntity() instanceof LivingEntity entity) {
            wake();
            setTarget(entity);
        }
        return super.hurtServer(level, source, amount);
    }

    @Override public boolean doHurtTarget(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.Entity entity) {
        // While the golem is on the ground, each melee hit nudges it toward the victim and keeps
        // 20% of its old horizontal motion; the length check avoids dividing by zero when both
        // stand on the same X and Z.
        if (onGround()) {
            Vec3 delta = entity.position().subtract(position());
            double length = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
            if (length > 0.00000001) setDeltaMovement(delta.x / length * 0.1 + getDeltaMovement().x * 0.2, getDeltaMovement().y, delta.z / length * 0.1 + getDeltaMovement().z * 0.2);
        }
        return super.doHurtTarget(level, entity);
    }

    @Override public void die(DamageSource source) {
        if (deathHandled) return;
        deathHandled = true;
        super.die(source);
        if (level() instanceof net.minecraft.server.level.ServerLevel server) {
            // Drops 5 + type diamonds and the same number of redstone, which for type 3 is 8 of
            // each, plus 8 to 11 clay.
            for (int i = 0; i < 5 + towerType(); i++) {
                spawnAtLocation(server, net.minecraft.world.item.Items.DIAMOND);
                spawnAtLocation(server, net.minecraft.world.item.Items.REDSTONE);
            }
            int clay = random.nextInt(4) + 8;
            for (int i = 0; i < clay; i++) spawnAtLocation(server, Blocks.CLAY);
            // The collapse starts only when the volume is known, the tower position is above Y 50
            // and the golem is above Y 0.
            if (volume != null && tower.getY() > 50 && getY() > 0) TowerCollapse.start(server, this, tower, volume);
        }
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("TowerType", towerType());
        output.putBoolean("Awake", !dormant());
        output.putInt("Rage", rage);
        output.putInt("ExplosionAttack", explosionAttack);
        output.putInt("AttackCounter", attackCounter);
        output.putInt("NoTargetCountdown", noTargetCountdown);
        output.store("TowerPos", BlockPos.CODEC, tower);
        if (volume != null) output.store("TowerVolume", BoundingBox.CODEC, volume);
        output.putBoolean("DeathHandled", deathHandled);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing type reads as 1 and any value is clamped to 1..7, so a bad save cannot produce
        // a type that configure would reject.
        entityData.set(TOWER_TYPE, Math.clamp(input.getIntOr("TowerType", 1), 1, 7));
        entityData.set(AWAKE, input.getBooleanOr("Awake", false));
        tower = input.read("TowerPos", BlockPos.CODEC).orElse(BlockPos.ZERO);
        // A missing position falls back to BlockPos.ZERO and a missing volume to null, and the
        // null volume stops a collapse from starting on death.
        volume = input.read("TowerVolume", BoundingBox.CODEC).orElse(null);
        rage = input.getIntOr("Rage", 0);
        explosionAttack = input.getIntOr("ExplosionAttack", 0);
        attackCounter = input.getIntOr("AttackCounter", 0);
        noTargetCountdown = input.getIntOr("NoTargetCountdown", 0);
        deathHandled = input.getBooleanOr("DeathHandled", false);
    }

    @Override public boolean removeWhenFarAway(double distance) { return false; }
    /**
     * While asleep the golem plays cave ambience instead of its own sound.
     */
    @Override protected SoundEvent getAmbientSound() { return dormant() ? net.minecraft.sounds.SoundEvents.AMBIENT_CAVE.value() : BattleTowers.sound("golem"); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return BattleTowers.sound("golemhurt"); }
    @Override protected SoundEvent getDeathSound() { return BattleTowers.sound("golemdeath"); }

    private static final class AwakeGoal extends Goal {
        final LegacyGolem golem;
        final Goal delegate;

        AwakeGoal(LegacyGolem golem, Goal delegate) {
            this.golem = golem;
            this.delegate = delegate;
            // Copying the delegate's flags lets the selector resolve goal conflicts exactly as it
            // would for the bare goal.
            setFlags(delegate.getFlags());
        }

        @Override public boolean canUse() { return !golem.dormant() && delegate.canUse(); }
        @Override public boolean canContinueToUse() { return !golem.dormant() && delegate.canContinueToUse(); }
        @Override public void start() { delegate.start(); }
        @Override public void stop() { delegate.stop(); }
        @Override public void tick() { delegate.tick(); }
        @Override public boolean requiresUpdateEveryTick() { return delegate.requiresUpdateEveryTick(); }
    }
}
