/*
 * Kror boss. It takes half damage from ranged sources, slows whatever it hits in melee, and now
 * and then shoves nearby players toward itself while playing its living sound. On the server it
 * keeps a boss bar: the bar is created when a player first sees Kror, refreshed each tick, and
 * emptied on removal. On death it announces the player who killed it to players nearby.
 */
package hu.belnevik.aoa.hunter;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class OriginalKror extends OriginalDeeplandsMob implements OriginalAoABoss {
    private ServerBossEvent bossEvent;

    public OriginalKror(EntityType<? extends OriginalDeeplandsMob> type, Level level) {
        super(type,level,OriginalDeeplandsMobs.Kind.KROR);
    }

    /**
     * Created on first use. tick only refreshes the bar once it exists, so a Kror that no player
     * has seen never builds one.
     */
    public ServerBossEvent bossEvent() {
        if (bossEvent == null) {
            bossEvent = new ServerBossEvent(getUUID(),getDisplayName(),BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.PROGRESS);
        }
        return bossEvent;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Ranged damage is halved, so 10 becomes 5. All other damage passes through unchanged.
        return super.hurtServer(level, source, OriginalBossHooks.isRangedDamage(source,this,amount) ? amount * 0.5f : amount);
    }
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hurt = super.doHurtTarget(level, target);
        if (hurt && target instanceof LivingEntity living)
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,150,2,true,true));
        return hurt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // A 1 in 200 chance per AI step. It then goes through eligible players within 20 blocks.
        // The sound is played once per player inside the loop, so with no players in range no
        // sound plays.
        if (random.nextInt(200) == 0) for (Player player : level().getEntitiesOfClass(Player.class,getBoundingBox().inflate(20),
                player -> !player.isSpectator() && !player.getAbilities().instabuild &&
                        !player.getAbilities().invulnerable)) {
            // Pushes a non-sneaking player 0.229 per axis toward Kror.
            if (!player.isShiftKeyDown()) player.push(Math.signum(getX()-player.getX())*0.229,0,
                    Math.signum(getZ()-player.getZ())*0.229);
            level().playSound(null,getX(),getY(),getZ(),OriginalDeeplandsMobs.sound(kind,"living"),SoundSource.HOSTILE,1f,1f);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // On the client, the presentation hook runs exactly once, on the first tick.
            if (tickCount == 1) OriginalBossHooks.clientFirstTick(this);
        } else if (bossEvent != null) {
            // Keeps the bar's fill and name current, but only after a player has caused the bar to
            // be created.
            bossEvent.setProgress(getHealth()/getMaxHealth());
            bossEvent.setName(getDisplayName());
        }
    }

    public boolean startRiding(Entity entity, boolean self, boolean silent) {
        return false;
    }

    @Override
    public boolean canUsePortal(boolean self) {
        return false;
    }

    @Override
    public void setTarget(LivingEntity target) {
        if (target == null || !OriginalBossHooks.isAoABoss(target)) super.setTarget(target);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!level().isClientSide()) {
            var entity = source.getEntity();
            // Credits either a directly attacking player or the player who owns a tamed attacker.
            // Any other source sends no message.
            var player = entity instanceof Player direct ? direct :
                    entity instanceof TamableAnimal tame && tame.getOwner() instanceof Player owner ? owner : null;
            if (player != null) {
                var message = Component.translatable("message.mob.kror.kill",player.getDisplayName());
                // Sent to every player within 50 blocks of Kror.
                for (Player receiver : level().getEntitiesOfClass(Player.class,getBoundingBox().inflate(50)))
                    receiver.sendSystemMessage(message);
            }
        }
    }

    @Override
    public Identifier getBossBarTexture() {
        return AoaLegacy.id("textures/gui/bossbars/kror.png");
    }
    @Override public SoundEvent getBossMusic() { return OriginalDeeplandsMobs.KROR_MUSIC.get(); }

    @Override
    protected void playStepSound(BlockPos position, BlockState state) {
        playSound(OriginalDeeplandsMobs.HEAVY_STEP.get(),0.55f,1f);
    }
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Progress is set before the player is added, so the player first sees the current health.
        bossEvent().setProgress(getHealth()/getMaxHealth());
        bossEvent().addPlayer(player);
    }
    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        if (bossEvent != null) bossEvent.removePlayer(player);
    }
    @Override
    public void remove(RemovalReason reason) {
        // Removes all players from the bar before the entity goes away, so no bar is left on
        // screen.
        if (bossEvent != null) bossEvent.removeAllPlayers();
        super.remove(reason);
    }
}
