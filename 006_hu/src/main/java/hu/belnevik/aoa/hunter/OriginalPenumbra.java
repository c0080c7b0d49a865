/*
 * Defines the Penumbra boss, a ranged monster that fires gravity-affected shots. Each shot that
 * damages a target summons a random minion from SUMMON_ORDER where it landed. The server boss bar
 * is created lazily when the first player starts seeing the boss. Each tick updates the bar, and
 * players are removed from it when they stop seeing the boss or it is removed. Spawning needs low
 * block light, a non-peaceful level and a roll against SPAWN_FACTOR. Loot comes from the Penumbra
 * boss table with Looting applied.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.minion.OriginalMinion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public final class OriginalPenumbra extends Monster implements OriginalAoABoss, RangedAttackMob, OriginalRangedAttacker
{
    /**
     * Synched to clients so they can tell when the boss is shooting; setSwingingArms writes it.
     */
    private static final EntityDataAccessor<Boolean> SHOOTING = SynchedEntityData.defineId(OriginalPenumbra.class, EntityDataSerializers.BOOLEAN);
    /**
     * Used both to pick a random summon and to make all summon types immune to the shots.
     */
    public static final List<OriginalPenumbraSummons.Kind> SUMMON_ORDER = List.of(OriginalPenumbraSummons.Kind.OCCULENT, OriginalPenumbraSummons.Kind.ALARMO, OriginalPenumbraSummons.Kind.SHIFTER, OriginalPenumbraSummons.Kind.DEVOURER, OriginalPenumbraSummons.Kind.BASILISK, OriginalPenumbraSummons.Kind.APPARITION, OriginalPenumbraSummons.Kind.STALKER, OriginalPenumbraSummons.Kind.HELLSPOT);
    /**
     * Null until a player first starts seeing the boss; tick and stopSeenByPlayer skip it while
     * null.
     */
    private ServerBossEvent bossEvent;

    @Override protected void defineSynchedData( SynchedEntityData.Builder data )
    {
        super.defineSynchedData(data);
        data.define(SHOOTING, false);
    }

    public boolean isShooting()
    {
        return entityData.get(SHOOTING);
    }

    public void setSwingingArms( boolean swinging )
    {
        entityData.set(SHOOTING, swinging);
    }

    public OriginalPenumbra(EntityType<? extends OriginalPenumbra> type, Level level) {
        super(type, level);
        xpReward = 308;
        // In hardcore, max health is raised to 6000 before setHealth, so the boss spawns at full
        // raised health.
        if (OriginalHunters.HARDCORE.get()) getAttribute(Attributes.MAX_HEALTH).setBaseValue(6000.0);
        setHealth(getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new MoveTowardsRestrictionGoal(this, 1.0D));
        goalSelector.addGoal(3, new OriginalLingerRangedGoal(this));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Tame minions are targeted first; the predicate casts to TamableAnimal, so it relies on
        // OriginalMinion being one.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (living, level) -> ((TamableAnimal) living).isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Movement goes through the shared hunter travel helper, whose callback clears shared flag 7.
     */
    @Override public void travel( Vec3 vec ) { OriginalHunterTravel.travel(this, vec, false, () -> setSharedFlag(Entity.FLAG_FALL_FLYING, false)); }

    @Override public void calculateEntityAnimation( boolean ignored )
    {
        // Walk animation speed is horizontal movement since the last tick × 4, capped at 1.
        float value = (float) Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4.0F;
        walkAnimation.update(Math.min(value, 1.0F), 0.4F, 1.0F);
    }

    @Override public LivingEntity actor() { return this; }

    @Override public void performRangedAttack( LivingEntity target, float velocity )
    {
        OriginalPenumbraShot projectile = new OriginalPenumbraShot(this);
        double x = target.getX() - getX();
        double z = target.getZ() - getZ();
        // Aims at a third of the target's height from its feet, then raises the aim by 0.2 ×
        // (horizontal distance + 0.2) to allow for gravity; at 10 blocks the shot aims 2.04
        // higher.
        double y = target.getBoundingBox().minY + target.getBbHeight() / 3.0F - projectile.getY();
        y += ((float) Math.sqrt(x * x + z * z) + 0.2) * 0.2F;
        // Inaccuracy is 4 minus the difficulty id, so hard (3) gives 1 and peaceful (0) gives 4.
        projectile.shoot(x, y, z, 1.6F, 4 - level().getDifficulty().getId());
        level().addFreshEntity(projectile);
    }

    @Override public void onProjectileEntityImpact( OriginalMobProjectile projectile, Entity target )
    {
        // Shots pass harmlessly over the boss's own summon types, with no damage and no new
        // summon.
        for (var kind : SUMMON_ORDER) if (target.getType() == OriginalPenumbraSummons.TYPES.get(kind).get()) return;
        // Damage is 27 in hardcore and 18 otherwise; a minion spawns only when the hurt call
        // reports success.
        if(OriginalHunterMagic.hurt((ServerLevel) level(), projectile, this, target, OriginalHunters.HARDCORE.get() ? 27 : 18))
        {
            OriginalPenumbraSummon minion = OriginalPenumbraSummons.create(SUMMON_ORDER.get(random.nextInt(SUMMON_ORDER.size())), level());
            minion.setPos(projectile.getX(), projectile.getY(), projectile.getZ());
            level().addFreshEntity(minion);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return OriginalAncientCavernMobs.sound("mob.penumbra.living"); }
    @Override protected SoundEvent getHurtSound( DamageSource source ) { return OriginalAncientCavernMobs.sound("mob.penumbra.hit"); }
    @Override protected SoundEvent getDeathSound() { return OriginalAncientCavernMobs.sound("mob.penumbra.death"); }
    @Override public int getMaxSpawnClusterSize() { return 1; }

    @Override public boolean checkSpawnRules( LevelAccessor level, EntitySpawnReason reason )
    {
        // Each spawn attempt passes the factor check with probability SPAWN_FACTOR, and never on
        // peaceful.
        if(level.getDifficulty() == Difficulty.PEACEFUL || random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get()) return false;
        // Block light above a random 0 to 7 rejects the spawn, so light 0 always passes and light
        // 8 or more always fails.
        if(level().getBrightness(LightLayer.BLOCK, blockPosition()) > random.nextInt(8)) return false;
        BlockPos below = blockPosition().below();
        return level().getBlockState(below).isValidSpawn(level(), below, getType());
    }

    @Override protected void dropFromLootTable( ServerLevel level, DamageSource source, boolean killedByPlayer )
    {
        // Looting is passed as true, so the killer's Looting level adds to loot luck.
        OriginalMobLoot.drop(this, level, source, killedByPlayer, "entities/bosses/penumbra", true);
    }

    @Override public boolean startRiding( Entity entity, boolean force, boolean triggerEvents ) { return false; }
    @Override public boolean canUsePortal( boolean allowPassengers ) { return false; }

    @Override public void setTarget( LivingEntity target )
    {
        // The boss never targets another AoA boss; the current target stays unchanged.
        if(target != null && OriginalBossHooks.isAoABoss(target)) return;
        super.setTarget(target);
    }

    @Override public Identifier getBossBarTexture() { return AoaLegacy.id("textures/gui/bossbars/penumbra.png"); }
    @Override public SoundEvent getBossMusic() { return OriginalAncientCavernMobs.sound("music.penumbra"); }

    public ServerBossEvent bossEvent()
    {
        if(bossEvent == null) bossEvent = new ServerBossEvent(getUUID(), getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        return bossEvent;
    }

    @Override public void tick()
    {
        super.tick();
        // Clients run the boss hook once, on their first tick; the server refreshes the bar's
        // progress and name every tick once it exists.
        if(level().isClientSide())
        {
            if(tickCount == 1) OriginalBossHooks.clientFirstTick(this);
        }
        else if(bossEvent != null)
        {
            bossEvent.setProgress(getHealth() / getMaxHealth());
            bossEvent.setName(getDisplayName());
        }
    }

    @Override public void startSeenByPlayer( ServerPlayer player )
    {
        super.startSeenByPlayer(player);
        // Progress is set before adding the player, so a newly joined viewer never sees a stale
        // bar.
        bossEvent().setProgress(getHealth() / getMaxHealth());
        bossEvent().addPlayer(player);
    }

    @Override public void stopSeenByPlayer( ServerPlayer player )
    {
        super.stopSeenByPlayer(player);
        if(bossEvent != null) bossEvent.removePlayer(player);
    }

    @Override public void remove( RemovalReason reason )
    {
        // Viewers are removed from the bar before removal, so no bar is left on screen.
        if(bossEvent != null) bossEvent.removeAllPlayers();
        super.remove(reason);
    }
}
