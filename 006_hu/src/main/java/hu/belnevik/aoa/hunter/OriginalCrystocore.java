/*
 * Crystocore, the Crystevia boss: a flying construct that never regenerates. It carries one of six
 * crystals (0 poison, 1 blindness, 2 weakness, 3 nausea, 4 wither, 5 slowness), synced so clients
 * pick the matching texture. Every 200 ticks the server switches to a different crystal, and each
 * melee hit gives the target that crystal's effect for 100 ticks. Like the Kror it keeps a server
 * boss bar for the players who see it, starts its client music on the first client tick, refuses
 * riding and portals, and never targets another AoA boss.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class OriginalCrystocore extends OriginalConstructMob implements OriginalAoABoss {
    private static final EntityDataAccessor<Integer> CRYSTAL = SynchedEntityData.defineId(OriginalCrystocore.class, EntityDataSerializers.INT);
    /** Indexed by crystal state, in the same order as the client's textures. */
    private static final List<Holder<MobEffect>> EFFECTS = List.of(MobEffects.POISON, MobEffects.BLINDNESS,
            MobEffects.WEAKNESS, MobEffects.NAUSEA, MobEffects.WITHER, MobEffects.SLOWNESS);
    private ServerBossEvent bossEvent;

    public OriginalCrystocore(EntityType<? extends OriginalConstructMob> type, Level level) {
        super(type, level, OriginalCrysteviaMobs.Kind.CRYSTOCORE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CRYSTAL, 0);
    }

    /** The active crystal, 0 to 5. */
    public int crystalState() { return entityData.get(CRYSTAL); }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            if (tickCount == 1) OriginalBossHooks.clientFirstTick(this);
            return;
        }
        // A different crystal every 10 seconds: a shift of 1 to 5 never lands on the current one.
        if (tickCount % 200 == 0) entityData.set(CRYSTAL, (crystalState() + 1 + random.nextInt(5)) % 6);
        if (bossEvent != null) {
            bossEvent.setProgress(getHealth() / getMaxHealth());
            bossEvent.setName(getDisplayName());
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt && target instanceof LivingEntity living)
            living.addEffect(new MobEffectInstance(EFFECTS.get(crystalState()), 100, 0, true, true));
        return hurt;
    }

    public ServerBossEvent bossEvent() {
        if (bossEvent == null)
            bossEvent = new ServerBossEvent(getUUID(), getDisplayName(), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
        return bossEvent;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent().setProgress(getHealth() / getMaxHealth());
        bossEvent().addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        if (bossEvent != null) bossEvent.removePlayer(player);
    }

    @Override
    public void remove(RemovalReason reason) {
        if (bossEvent != null) bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    public boolean startRiding(Entity entity, boolean force, boolean triggerEvents) { return false; }

    @Override public boolean canUsePortal(boolean portal) { return false; }

    @Override public void setTarget(LivingEntity target) {
        if (target == null || !OriginalBossHooks.isAoABoss(target)) super.setTarget(target);
    }

    @Override public Identifier getBossBarTexture() { return AoaLegacy.id("textures/gui/bossbars/crystocore.png"); }

    @Override public SoundEvent getBossMusic() { return OriginalCrysteviaMobs.MUSIC.get(); }
}
