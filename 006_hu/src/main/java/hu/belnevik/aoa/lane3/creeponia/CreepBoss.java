/*
 * Creep, the Creeponia boss summoned by the Creep altar. It keeps its distance and fires, in turn,
 * tube shots (which blast every fourth tick of their flight) and lobbed bombs at its target; a shot
 * that hits deals 10 blaster damage and bursts with power 2.5, and a bomb that lands bursts too.
 * It is immune to explosions, keeps a server boss bar for the players who see it, refuses riding
 * and portals, never targets another AoA boss, and drops the Creep boss table.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.OriginalAoABoss;
import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.hunter.OriginalMobProjectile;
import hu.belnevik.aoa.hunter.OriginalRangedAttacker;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Goals drive the fight: RangedAttackGoal calls performRangedAttack, which alternates shot kinds
 * through bombNext and hands the aimed projectile from CreeponiaCombat to the level. When a
 * projectile lands, the two impact callbacks route back here, so damage and bursts are decided by
 * this boss. The boss bar is built lazily when the first player starts seeing it, refreshed each
 * server tick, and emptied on removal.
 */
public final class CreepBoss extends Monster implements OriginalAoABoss, RangedAttackMob, OriginalRangedAttacker {
    /**
     * Stays null until a player first sees the boss, so tick and stopSeenByPlayer must check for
     * null.
     */
    private ServerBossEvent bossEvent;
    /**
     * Starts false, so the first attack is a tube shot; each attack flips it, giving tube, bomb,
     * tube, bomb.
     */
    private boolean bombNext;

    public CreepBoss(EntityType<? extends CreepBoss> type, Level level) {
        super(type, level);
        xpReward = 155;
        // Starts at full health, so the boss bar's first progress is 1.0.
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Speed 1.0, one attack every 30 ticks, range 24 blocks; with the alternation a bomb comes
        // every 60 ticks.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 30, 24.0F));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Tame minions come before players; non-tame ones fail the predicate and are never picked
        // by this goal.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false,
                (entity, level) -> entity instanceof OriginalMinion minion && minion.isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // The kind is read before the flip: with bombNext true this shot is a BOMB and the next is
        // a TUBE.
        CreeponiaCombat.Shot kind = bombNext ? CreeponiaCombat.Shot.BOMB : CreeponiaCombat.Shot.TUBE;
        bombNext = !bombNext;
        playSound(CreeponiaCombat.sound("projectile.magic_creeper.shoot"), 1.0F, 1.0F);
        level().addFreshEntity(CreeponiaCombat.aimed(this, target, kind));
    }

    @Override public LivingEntity actor() { return this; }

    @Override
    public void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity target) {
        // The burst happens only when blasterHit reports a hit, centred on the projectile rather
        // than the target.
        if (level() instanceof ServerLevel level && CreeponiaCombat.blasterHit(level, projectile, this, target, 10.0F))
            CreeponiaCombat.explode(level, this, projectile.position(), 2.5F);
    }

    @Override
    public void onProjectileBlockImpact(OriginalMobProjectile projectile, BlockHitResult hit) {
        // Only bombs burst on blocks; a tube shot striking a block does nothing here.
        if (level() instanceof ServerLevel level && projectile instanceof CreeponiaShot shot && shot.kind == CreeponiaCombat.Shot.BOMB)
            CreeponiaCombat.explode(level, this, projectile.position(), 2.5F);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // This immunity also keeps the boss's own 2.5-power bursts from hurting it.
        return source.is(DamageTypeTags.IS_EXPLOSION) || super.isInvulnerableTo(level, source);
    }

    @Override protected SoundEvent getAmbientSound() { return CreeponiaCombat.sound("mob.creep.living"); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return CreeponiaCombat.sound("mob.creep.hit"); }
    @Override protected SoundEvent getDeathSound() { return CreeponiaCombat.sound("mob.creep.death"); }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {
        OriginalMobLoot.drop(this, level, source, recentlyHit, "entities/bosses/creep", true);
    }

    @Override public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) { return false; }
    @Override public boolean canUsePortal(boolean allowPassengers) { return false; }

    @Override
    public void setTarget(LivingEntity target) {
        // Null still passes, so the target can be cleared; an AoA boss is ignored and the current
        // target kept.
        if (target == null || !OriginalBossHooks.isAoABoss(target)) super.setTarget(target);
    }

    @Override public Identifier getBossBarTexture() { return AoaLegacy.id("textures/gui/bossbars/creep.png"); }
    @Override public SoundEvent getBossMusic() { return CreeponiaCombat.sound("music.creep"); }

    private ServerBossEvent bossEvent() {
        if (bossEvent == null)
            bossEvent = new ServerBossEvent(getUUID(), getDisplayName(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
        return bossEvent;
    }

    @Override
    public void tick() {
        super.tick();
        // The client never creates bossEvent, and the server skips the update until someone has
        // seen the boss; at 150 of 300 health the bar shows 0.5.
        if (!level().isClientSide() && bossEvent != null) {
            bossEvent.setProgress(getHealth() / getMaxHealth());
            bossEvent.setName(getDisplayName());
        }
    }

    /**
     * Progress is set before the player is added, so a newcomer sees current health rather than a
     * stale value.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent().setProgress(getHealth() / getMaxHealth()); bossEvent().addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); if (bossEvent != null) bossEvent.removePlayer(player); }
    /**
     * Players are removed from the bar before super.remove, so no one keeps a bar for a boss that
     * is gone.
     */
    @Override public void remove(Entity.RemovalReason reason) { if (bossEvent != null) bossEvent.removeAllPlayers(); super.remove(reason); }
}
