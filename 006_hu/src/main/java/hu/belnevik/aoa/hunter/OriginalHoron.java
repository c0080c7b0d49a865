/*
 * Horon is a hostile boss monster. On hardcore the constructor raises its health and attack damage
 * before filling its health to the new maximum. Its goals put tame minions first as targets, then
 * whoever hurt it, then players. On the server, each AI step may set off a small explosion on
 * itself or weaken its target, and landed melee hits drain a player's resources. The boss bar is
 * built the first time a player sees the mob and is then kept current every tick; it is emptied
 * when players stop seeing it or the entity is removed.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.LegacyWorldRules;
import hu.belnevik.aoa.PlayerResources;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.phys.Vec3;

public final class OriginalHoron extends Monster implements OriginalAoABoss {
    private ServerBossEvent bossEvent;
    public OriginalHoron(EntityType<? extends OriginalHoron> type, Level level) {
        super(type, level);
        xpReward=309;
        // On hardcore the base maximum health becomes 6000 and the base attack damage becomes 36;
        // other difficulties keep the entity type's default attributes.
        if(OriginalHunters.HARDCORE.get()){
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(6000);
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(36);
        }
        // Health is refilled after the attributes change so the mob spawns at full health against
        // the new maximum; without this it would keep the old maximum's health, for example well
        // under 6000 on hardcore.
        this.setHealth(this.getMaxHealth());
    }
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Highest-priority target is an OriginalMinion whose isTame() is true, searched at random
        // interval 10 and only when it can be seen; untamed minions are never picked by this goal.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (entity, level) -> ((TamableAnimal)entity).isTame()));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
    @Override
    public void travel(Vec3 travelVector) {
        // Movement is handled by OriginalHunterTravel.travel, which receives false and a callback
        // that clears shared flag 7.
        OriginalHunterTravel.travel(this, travelVector, false, () -> this.setSharedFlag(Entity.FLAG_FALL_FLYING, false));
    }
    public void calculateEntityAnimation(boolean includeHeight) {
        // The walk animation is driven by horizontal distance moved since the previous tick, times
        // 4 and capped at 1; for example, moving 0.1 blocks gives 0.4, and 0.3 blocks is capped to
        // 1.
        float move = (float)Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4.0F;
        walkAnimation.update(Math.min(move, 1.0F), 0.4f, 1.0F);
    }
    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Damage from falling out of the world is checked first and always gets through, even when
        // the ranged check below would block it.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return false;
        }
        // The boss ignores any source that OriginalBossHooks.isRangedDamage accepts, as well as
        // anything the vanilla rules already ignore.
        return OriginalBossHooks.isRangedDamage(source, this, 1.0F) || super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity entity) {
        boolean attacked = super.doHurtTarget(level, entity);
        // Resources are drained only when the hit actually landed and the victim is a player: 60
        // energy, 20 creation and 20 soul.
        if (attacked && entity instanceof Player player) {
            PlayerResources.consume(player, PlayerResources.Resource.ENERGY, 60, true);
            PlayerResources.consume(player, PlayerResources.Resource.CREATION, 20, true);
            PlayerResources.consume(player, PlayerResources.Resource.SOUL, 20, true);
        }
        return attacked;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Stop if super.aiStep removed the entity, so no explosion or effect is triggered by a mob
        // that is gone.
        if (this.isRemoved()) return;
        if (this.level() instanceof ServerLevel level) {
            // One chance in 60 per AI step for a power-2 explosion at its own position with no
            // fire; blocks are damaged only when the DO_STRONGER_MOB_GRIEFING world rule is on.
            if (this.random.nextInt(60) == 0) {
                boolean hurtBlocks = level.getGameRules().get(LegacyWorldRules.DO_STRONGER_MOB_GRIEFING.get());
                level.explode(this, this.getX(), this.getY(), this.getZ(), 2, false, hurtBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
            }
            // One chance in 400 per step to give the current target Weakness for 120 ticks at
            // amplifier 3.
            if (this.getTarget() != null && this.random.nextInt(400) == 0)
                this.getTarget().addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 3, true, true));
        }
    }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(OriginalDeeplandsMobs.HEAVY_STEP.get(), 0.55F, 1.0F);
    }
    protected SoundEvent getAmbientSound() {
        return OriginalAncientCavernMobs.sound("mob.horon.living");
    }
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return OriginalAncientCavernMobs.sound("mob.horon.hit");
    }
    protected SoundEvent getDeathSound() {
        return OriginalAncientCavernMobs.sound("mob.horon.death");
    }
    /**
     * Natural spawns come one at a time, never in groups.
     */
    @Override public int getMaxSpawnClusterSize() { return 1; }
    @Override public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason spawnReason) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        // SPAWN_FACTOR works as a probability, because nextDouble is in [0, 1): a factor of 0.25
        // lets about a quarter of attempts through, and a factor of 1 or more lets every attempt
        // through.
        if (this.random.nextDouble() > OriginalHunters.SPAWN_FACTOR.get()) return false;
        // Block light must not exceed a roll from 0 to 7; light 5 passes only on rolls 5, 6 or 7
        // (3 in 8), light 0 always passes, and light 8 or more never passes.
        if (this.level().getBrightness(LightLayer.BLOCK, this.blockPosition()) > this.random.nextInt(8)) return false;
        BlockPos below=this.blockPosition().below();
        // The block below must accept this entity type as a spawn surface.
        return this.level().getBlockState(below).isValidSpawn(this.level(), below, this.getType());
    }

    @Override protected void dropFromLootTable(ServerLevel level, DamageSource damageSource, boolean causedByPlayer) {
    OriginalMobLoot.drop(this, level, damageSource, causedByPlayer, "entities/bosses/horon", true);
    }
    /**
     * The boss can never mount anything and never travels through portals.
     */
    @Override public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) { return false; }
    @Override public boolean canUsePortal(boolean allowPassengers) { return false; }

    @Override
    public void setTarget(LivingEntity target) {
        // Another AoA boss is never taken as a target; null still passes through, so the target
        // can be cleared.
        if (target != null && OriginalBossHooks.isAoABoss(target)) return;
        super.setTarget(target);
    }

    @Override public Identifier getBossBarTexture() { return AoaLegacy.id("textures/gui/bossbars/horon.png"); }
    @Override public SoundEvent getBossMusic() { return OriginalAncientCavernMobs.sound("music.horon"); }

    public ServerBossEvent bossEvent() {
        // The bar is created lazily, keyed to this entity's UUID, as a red progress bar; the
        // entity only creates it on the server, through startSeenByPlayer.
        if (bossEvent == null) bossEvent = new ServerBossEvent(this.getUUID(), this.getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        return bossEvent;
    }

    @Override public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            if (this.tickCount == 1) OriginalBossHooks.clientFirstTick(this);
        } else if (bossEvent != null) {
            bossEvent.setProgress(this.getHealth() / this.getMaxHealth()); bossEvent.setName(this.getDisplayName());
        }
    }

    /**
     * The bar's progress is set before the player is added, so a new viewer sees the current
     * health at once.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent().setProgress(this.getHealth() / this.getMaxHealth()); bossEvent().addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); if (bossEvent != null) bossEvent.removePlayer(player); }
    /**
     * Every viewer is dropped from the bar before the entity is removed, so no player keeps a bar
     * for a mob that is gone.
     */
    @Override public void remove(Entity.RemovalReason reason) { if (bossEvent != null) bossEvent.removeAllPlayers(); super.remove(reason); }
}
