/*
 * Runs a boss that can start as a hatchling and grow to full size, with a synced growth value from
 * 0 to 100 scaling both its hitbox and its health. hatch() drops growth to 0 and health to 1 and
 * turns AI off. Each server aiStep then adds one point of growth, resets health to the matching
 * share of the maximum and turns AI back on at 100. Until it is full grown any damage removes it
 * with no loot or kill message. When grown it sometimes spawns a HiveWorker and shows a progress
 * bar to every player tracking it. Growth is saved and clamped back into range on load.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.hunter.OriginalAoABoss;
import hu.belnevik.aoa.hunter.OriginalBossHooks;
import hu.belnevik.aoa.hunter.OriginalDeeplandsMeleeGoal;
import hu.belnevik.aoa.hunter.OriginalHunters;
import hu.belnevik.aoa.hunter.OriginalMobLoot;
import hu.belnevik.aoa.minion.OriginalMinion;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

final class HiveKing extends Monster implements OriginalAoABoss {
    /**
     * Synced so the client can rescale the hitbox when the server changes growth.
     */
    private static final EntityDataAccessor<Integer> GROWTH = SynchedEntityData.defineId(HiveKing.class, EntityDataSerializers.INT);
    /**
     * Created the first time a player starts tracking the king, then reused.
     */
    private ServerBossEvent bar;

    HiveKing(EntityType<? extends HiveKing> type, Level level) {
        super(type, level);
        this.xpReward = 259;
        // Hardcore raises the base stats before the health line below, so the king starts at the
        // new maximum.
        if (OriginalHunters.HARDCORE.get()) {
            getAttribute(Attributes.MAX_HEALTH).setBaseValue(5000.0);
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(30.0);
        }
        setHealth(getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(GROWTH, 100);
    }

    int growth() {
        // Reads as fully grown whenever entityData has not been assigned yet, so sizing code
        // called that early gets full size.
        return entityData == null ? 100 : entityData.get(GROWTH);
    }

    private void setGrowth(int growth) {
        entityData.set(GROWTH, growth);
        // Recomputes the server-side hitbox straight away. The client does the same in
        // onSyncedDataUpdated.
        refreshDimensions();
    }

    void hatch() {
        setGrowth(0);
        setHealth(1.0F);
        setNoAi(true);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Hitbox scale is growth/100, for example half size at growth 50. The 0.001 floor keeps
        // the scale above zero at growth 0.
        float scale = Math.max(0.001F, growth() / 100.0F);
        return super.getDefaultDimensions(pose).scale(scale);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (GROWTH.equals(accessor)) {
            refreshDimensions();
        }
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new OriginalDeeplandsMeleeGoal(this));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0D));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        // Tame OriginalMinion targets come first, ahead of revenge and ahead of players.
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, OriginalMinion.class, 10, true, false, (entity, level) -> ((TamableAnimal) entity).isTame()));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() && tickCount == 1) {
            // Hands the first client tick to BarathosBosses.clientFirstTick, once per client
            // instance.
            BarathosBosses.clientFirstTick(this);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Growth, worker spawning and the bar only run on the server for a living king.
        if (!(level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        // Going from 0 to 100 takes 100 aiSteps. Worker spawning is an else branch, so it never
        // happens while growing.
        if (growth() < 100) {
            setGrowth(growth() + 1);
            // Health follows growth. With a maximum of 5000 at growth 40, health is set to 2000.
            setHealth(getMaxHealth() * growth() / 100.0F);
            if (growth() == 100) {
                setNoAi(false);
            }
        } else if (random.nextInt(500) == 0) {
            HiveWorker worker = new HiveWorker(BarathosBosses.WORKER.get(), level);
            worker.snapTo(getX(), getY(), getZ(), random.nextFloat() * 360.0F, 1.0F);
            level.addFreshEntity(worker);
        }
        if (bar != null) {
            // Bar progress is the fraction of health left, from 0 to 1.
            bar.setProgress(getHealth() / getMaxHealth());
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // An unfinished king is discarded instead of damaged, so die() and the loot drop never run
        // for it. The method still reports the hit as landed.
        if (growth() >= 100) {
            return super.hurtServer(level, source, amount);
        }
        discard();
        return true;
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Null still clears the target. Only entities flagged as AoA bosses are refused.
        if (target == null || !OriginalBossHooks.isAoABoss(target)) {
            super.setTarget(target);
        }
    }

    @Override
    public boolean canUsePortal(boolean allowPassengers) {
        return false;
    }

    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean hitByPlayer) {
        if (growth() >= 100) {
            OriginalMobLoot.drop(this, level, source, hitByPlayer, "entities/bosses/hive_king", true);
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The kill message needs the server and a fully grown king.
        if (!(level() instanceof ServerLevel level) || growth() < 100) {
            return;
        }
        Entity causer = source.getEntity();
        // Credits the player who struck directly, or the player who owns the tamable animal that
        // did. Any other source sends no message.
        Player player = causer instanceof Player directPlayer ? directPlayer
                : causer instanceof TamableAnimal pet && pet.getOwner() instanceof Player owner ? owner : null;
        if (player != null) {
            for (ServerPlayer watcher : level.players()) {
                // 2500 is the square of 50, so only players within 50 blocks see the message.
                if (watcher.distanceToSqr(this) <= 2500.0D) {
                    watcher.sendSystemMessage(Component.translatable("message.mob.hiveKing.kill", player.getDisplayName()));
                }
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return BarathosBosses.sound("mob.hive_king.living");
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Reuses the ambient sound when hurt.
        return getAmbientSound();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return BarathosBosses.sound("mob.hive_king.death");
    }

    @Override
    public Identifier getBossBarTexture() {
        return AoaLegacy.id("textures/gui/bossbars/hive_king.png");
    }

    @Override
    public SoundEvent getBossMusic() {
        return BarathosBosses.sound("music.hive_king");
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (bar == null) {
            bar = new ServerBossEvent(getUUID(), getDisplayName(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
        }
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        if (bar != null) {
            bar.removePlayer(player);
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears all viewers first so no player keeps a stale bar after removal.
        if (bar != null) {
            bar.removeAllPlayers();
        }
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Growth", growth());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing data loads as 100, and out-of-range values are clamped to 0 to 100.
        setGrowth(Math.clamp(input.getIntOr("Growth", 100), 0, 100));
        // A partly grown king reloads with AI off, as hatch() left it. aiStep then finishes
        // growing it and turns AI back on.
        if (growth() < 100) {
            setNoAi(true);
        }
    }
}
