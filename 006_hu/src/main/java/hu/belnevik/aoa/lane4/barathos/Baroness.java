/*
 * The Baroness, Barathos boss summoned at her altar with a warlock gem. She keeps her distance
 * through the shared lingering ranged goal and fires Baroness shots (12 magic damage, 18 on
 * hardcore) and, about once every 10 seconds in a fight, drops a Baron bomb where she stands.
 * Every 400 ticks she raises a shield for 60 ticks, during which she takes no damage except from
 * falling out of the world; the synced shield flag lets clients draw her invulnerable look. She
 * keeps a server boss bar for the players who see her, starts her client music on the first
 * client tick, refuses riding and portals, never targets another AoA boss, and drops the Baroness
 * boss table.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.OriginalAoABoss;
import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.hunter.OriginalHunterMagic;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.hunter.OriginalMobProjectile;
import hu.belnevik.aoa.hunter.OriginalRangedAttacker;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

final class Baroness extends Monster implements OriginalAoABoss, RangedAttackMob, OriginalRangedAttacker {
    /**
     * Written by the server in aiStep each step and read through shielded(), so clients see the
     * same flag the damage check uses.
     */
    private static final EntityDataAccessor<Boolean> SHIELDED = SynchedEntityData.defineId(Baroness.class, EntityDataSerializers.BOOLEAN);
    /**
     * Created on the first startSeenByPlayer and null until then, which is why aiStep,
     * stopSeenByPlayer and remove check it first.
     */
    private ServerBossEvent bar;
    /**
     * Steps of shield left; while above zero the shield holds and no new 400-tick rise is checked.
     */
    private int shieldTicks;

    Baroness(EntityType<? extends Baroness> type, Level level) {
        super(type, level);
        this.xpReward = 205;
        // The base is raised before setHealth, so under hardcore she starts at the full 4000
        // rather than the default maximum.
        if (OriginalHunters.HARDCORE.get()) getAttribute(Attributes.MAX_HEALTH).setBaseValue(4000.0);
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // super must define the parent's data first; SHIELDED starts false, so a new Baroness is
        // unshielded.
        builder.define(SHIELDED, false);
    }

    boolean shielded() { return entityData.get(SHIELDED); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new BarathosLingerRangedGoal(this));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(4, new RandomLookAroundGoal(this));
        // Minions are targeted only when the predicate finds them tame; it casts each candidate to
        // TamableAnimal.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false,
                (entity, level) -> ((TamableAnimal) entity).isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        // tickCount is 1 only once per client copy of the entity, so the client hook runs once per
        // copy.
        if (level().isClientSide() && tickCount == 1) BarathosBosses.clientFirstTick(this);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Shield, bomb and boss bar logic runs only on the server and only while she is alive.
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        // The shield rises on every 400th tick and holds for 60.
        if (shieldTicks > 0) shieldTicks--;
        else if (tickCount % 400 == 0) shieldTicks = 60;
        // Worked timing: at tick 400 shieldTicks becomes 60, the steps from 401 to 460 count it
        // down to 0, so the flag is true from 400 to 459 and false again at 460.
        entityData.set(SHIELDED, shieldTicks > 0);
        // A 1 in 200 chance per server step while she has a target averages one bomb every 200
        // ticks, about 10 seconds at 20 ticks per second.
        if (getTarget() != null && random.nextInt(200) == 0) {
            level.addFreshEntity(new BaronBomb(this));
            level.playSound(null, getX(), getY(), getZ(), BarathosBosses.sound("entity.baron_bomb.spawn"), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        if (bar != null) {
            // Progress is health over maximum, from 0 to 1; the name is refreshed too so a rename
            // shows on the bar.
            bar.setProgress(getHealth() / getMaxHealth());
            bar.setName(getDisplayName());
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage from falling out of the world is let through even while shielded, so the void can
        // still kill her.
        if (shielded() && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) return false;
        return super.hurtServer(level, source, amount);
    }

    @Override public LivingEntity actor() { return this; }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        BaronessShot shot = new BaronessShot(this);
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Aims at one third of the target's height above its feet, measured from the shot's own
        // start height.
        double dy = target.getBoundingBox().minY + target.getBbHeight() / 3.0F - shot.getY();
        // Lob: the aim is raised by 0.2 per block of horizontal distance plus 0.04, e.g. 10 blocks
        // away gives (10 + 0.2) × 0.2 = 2.04.
        dy += ((float) Math.sqrt(dx * dx + dz * dz) + 0.2) * 0.2F;
        level().playSound(null, getX(), getY(), getZ(), BarathosBosses.sound("projectile.baroness.shoot"), SoundSource.HOSTILE, 1.0F, 1.0F);
        // Spread is 4 minus the difficulty id: 3 on easy, 2 on normal, 1 on hard.
        shot.shoot(dx, dy, dz, 1.6F, 4 - level().getDifficulty().getId());
        level().addFreshEntity(shot);
    }

    @Override
    public void onProjectileEntityImpact(OriginalMobProjectile projectile, Entity target) {
        // The cast to ServerLevel assumes impacts are handled on the server.
        OriginalHunterMagic.hurt((ServerLevel) level(), projectile, this, target, OriginalHunters.HARDCORE.get() ? 18.0F : 12.0F);
    }

    @Override protected SoundEvent getAmbientSound() { return BarathosBosses.sound("mob.ariel.living"); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return BarathosBosses.sound("mob.ariel.hit"); }
    @Override protected SoundEvent getDeathSound() { return BarathosBosses.sound("mob.ariel.death"); }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean hitByPlayer) {
        OriginalMobLoot.drop(this, level, source, hitByPlayer, "entities/bosses/baroness", true);
    }

    @Override public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) { return false; }
    @Override public boolean canUsePortal(boolean allowPassengers) { return false; }

    @Override
    public void setTarget(LivingEntity target) {
        // Null still clears her target, but an AoA boss is ignored without clearing, so she keeps
        // whatever she was targeting.
        if (target == null || !OriginalBossHooks.isAoABoss(target)) super.setTarget(target);
    }

    @Override public Identifier getBossBarTexture() { return AoaLegacy.id("textures/gui/bossbars/baroness.png"); }
    @Override public SoundEvent getBossMusic() { return BarathosBosses.sound("music.baroness"); }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Keyed to her UUID and reused, so every viewer shares one bar.
        if (bar == null) bar = new ServerBossEvent(getUUID(), getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
        // Set here as well as in aiStep so a new viewer sees current health at once.
        bar.setProgress(getHealth() / getMaxHealth());
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        if (bar != null) bar.removePlayer(player);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Runs before super.remove so every viewer loses the bar on any removal.
        if (bar != null) bar.removeAllPlayers();
        super.remove(reason);
    }
}
