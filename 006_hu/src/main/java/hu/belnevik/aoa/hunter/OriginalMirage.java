/*
 * Mirage boss of Immortallis. It keeps its distance and fires spiritual shots through the shared
 * ranged goal; a shot that lands deals the kind's table damage (x1.5 in hardcore) as hunter magic,
 * while its own melee stays at the fixed 2.0 attribute. A hit that gets through makes it blink: one
 * time in three it teleports to a random spot within 8 blocks. Like the other Immortallis bosses it
 * refuses riding and portals and never targets another AoA boss.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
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

public final class OriginalMirage extends OriginalImmortallisMob implements OriginalAoABoss, RangedAttackMob, OriginalRangedAttacker {
    public OriginalMirage(EntityType<? extends OriginalImmortallisMob> type, Level level) {
        super(type, level, OriginalImmortallisMobs.Kind.MIRAGE);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new MoveTowardsRestrictionGoal(this, 1.0));
        // The ranged goal sits below floating and the restriction goal but above strolling, so it
        // outranks wandering while it has a target.
        goalSelector.addGoal(3, new OriginalLingerRangedGoal(this));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Tame minions come first, then attackers, then players, as with the other bosses.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false,
                (entity, level) -> ((TamableAnimal) entity).isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The ranged-attacker helpers act on this entity itself.
     */
    @Override public LivingEntity actor() { return this; }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        OriginalSpiritualShot shot = new OriginalSpiritualShot(this);
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // The aim point is a third of the way up the target's box, measured from the shot's own
        // height.
        double dy = target.getBoundingBox().minY + target.getBbHeight() / 3.0F - shot.getY();
        // Extra lift grows with horizontal distance to arc the shot; at 10 blocks it adds (10 +
        // 0.2) × 0.2 ≈ 2.04.
        dy += ((float) Math.sqrt(dx * dx + dz * dz) + 0.2) * 0.2F;
        level().playSound(null, getX(), getY(), getZ(), OriginalImmortallisMobs.sound("projectile.mirage.shoot"),
                SoundSource.HOSTILE, 1.0F, 1.0F);
        // Spread shrinks as difficulty rises: 4 on peaceful, 3 on easy, 2 on normal, 1 on hard,
        // always at speed 1.6.
        shot.shoot(dx, dy, dz, 1.6F, 4 - level().getDifficulty().getId());
        level().addFreshEntity(shot);
    }

    @Override
    public void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity target) {
        // For example, a table damage of 10 becomes 15 under hardcore.
        float damage = (float) kind.damage * (OriginalHunters.HARDCORE.get() ? 1.5F : 1.0F);
        // Damage goes through the hunter magic path with the projectile as the direct source and
        // this boss as the owner.
        OriginalHunterMagic.hurt((ServerLevel) level(), projectile, this, target, damage);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean applied = super.hurtServer(level, source, amount);
        // The teleport roll needs damage that was actually applied and a boss still alive, so
        // lethal or blocked hits never move it.
        if (applied && isAlive() && random.nextInt(3) == 0) {
            // Each horizontal offset falls in [-8, 8) blocks, and the height stays at the current
            // y.
            double x = getX() + (random.nextDouble() - 0.5) * 16.0;
            double z = getZ() + (random.nextDouble() - 0.5) * 16.0;
            // The sound plays only when the teleport succeeds, and at the new position, since the
            // coordinates are read after moving.
            if (randomTeleport(x, getY(), z, true))
                level.playSound(null, getX(), getY(), getZ(), OriginalImmortallisMobs.sound("mob.mirage.teleport"),
                        SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        // The result is the damage outcome, unaffected by the teleport.
        return applied;
    }

    public boolean startRiding(Entity entity, boolean force, boolean triggerEvents) { return false; }

    @Override public boolean canUsePortal(boolean portal) { return false; }

    @Override public void setTarget(LivingEntity target) {
        if (target == null || !OriginalBossHooks.isAoABoss(target)) super.setTarget(target);
    }

    /**
     * With no texture or music, no bar art or boss music of its own is provided.
     */
    @Override public Identifier getBossBarTexture() { return null; }

    @Override public SoundEvent getBossMusic() { return null; }
}
