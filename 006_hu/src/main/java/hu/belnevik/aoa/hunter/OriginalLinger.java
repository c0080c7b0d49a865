/*
 * A hostile ranged hunter mob that fires bloodball projectiles and drains energy from players it
 * hits. Its target goals choose whom to attack, and OriginalLingerRangedGoal at priority 3 moves
 * and aims toward that target and calls performRangedAttack on a timer. When a bloodball hits, its
 * impact comes back through onProjectileEntityImpact, which applies the damage. A synced SHOOTING
 * flag, written by setSwingingArms and read by isShooting, carries the shooting state to clients.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.PlayerResources;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class OriginalLinger extends OriginalHunterMob implements RangedAttackMob, OriginalRangedAttacker {
    /**
     * Registered in defineSynchedData with a default of false; entityData can only get or set it
     * after that definition.
     */
    private static final EntityDataAccessor<Boolean> SHOOTING = SynchedEntityData.defineId(OriginalLinger.class, EntityDataSerializers.BOOLEAN);

    public OriginalLinger(EntityType<? extends OriginalHunterMob> type, Level level) { super(type, level, OriginalHunters.Kind.LINGER); }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(SHOOTING, false); }
    public boolean isShooting() { return entityData.get(SHOOTING); }
    public void setSwingingArms(boolean swinging) { entityData.set(SHOOTING, swinging); }
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this)); goalSelector.addGoal(2, new MoveTowardsRestrictionGoal(this, 1.0)); goalSelector.addGoal(3, new OriginalLingerRangedGoal(this)); goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0)); goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F)); goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Target order: tame OriginalMinion entities first, since the predicate rejects untamed
        // ones; then whoever last hurt this mob; then the nearest player.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (entity, level) -> ((TamableAnimal) entity).isTame())); targetSelector.addGoal(2, new HurtByTargetGoal(this)); targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
    @Override public LivingEntity actor() { return this; }
    @Override public void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity entity) {
        // Base damage is 6, or 9 with HARDCORE on. The 30 energy is taken only when hurt reports a
        // hit and the entity is a player.
        float multiplier = OriginalHunters.HARDCORE.get() ? 1.5F : 1.0F;
        if (OriginalHunterMagic.hurt((ServerLevel) this.level(), projectile, this, entity, 6.0F * multiplier) && entity instanceof Player player) PlayerResources.consume(player, PlayerResources.Resource.ENERGY, 30.0F, true);
    }
    @Override
    public void performRangedAttack(LivingEntity entity, float power) {
        // dy aims a third of the way up the target's box from the bloodball's height. The
        // horizontal distance plus 0.2 adds lift. For a target 10 blocks away, horizontal is 10.2,
        // so the shot is aimed about 2.04 blocks higher.
        OriginalBloodball bloodball = new OriginalBloodball(this); double dx = entity.getX() - this.getX(); double dz = entity.getZ() - this.getZ(); double dy = entity.getBoundingBox().minY + entity.getBbHeight() / 3.0F - bloodball.getY(); double horizontal = (float) Math.sqrt(dx * dx + dz * dz) + 0.2D;
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), OriginalHunters.LINGER_SHOOT.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        // Speed is 1.6. Inaccuracy is 4 minus the difficulty id, so 4 on peaceful and 1 on hard,
        // which makes shots tighter on harder difficulties.
        bloodball.shoot(dx, dy + horizontal * 0.20000000298023224D, dz, 1.6F, 4 - this.level().getDifficulty().getId()); this.level().addFreshEntity(bloodball);
    }
}
