/*
 * Runs a lesser shoggoth's combat every tick while it has a live target. It chases the target with
 * throttled re-pathing, makes one melee swing (or acid spray when stuck out of reach) per 20-tick
 * cycle, and shoots acid projectiles at range on a configurable cooldown. The melee, ranged and
 * delay counters count down inside tick and survive between activations. Holding MOVE and LOOK
 * keeps other goals needing those flags from running alongside. Creative or spectator targets end
 * the goal, and stop then clears that target.
 */
package hu.belnevik.abyssal.forge;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.gamerules.GameRules;

public final class NativeShoggothAttackGoal extends Goal {
    private final NativeLesserShoggoth mob;
    private int melee;
    private int ranged;
    private int delay;
    private double tx;
    private double ty;
    private double tz;

    public NativeShoggothAttackGoal(NativeLesserShoggoth mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private double reach() {
        // Compared against a squared distance: (width × 1.5)² plus the target's width. A width of
        // 1.0 against a 0.6-wide target gives 2.25 + 0.6 = 2.85, about 1.69 blocks. Callers reach
        // this only after checking the target is non-null.
        return mob.getBbWidth() * 1.5F * mob.getBbWidth() * 1.5F + mob.getTarget().getBbWidth();
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        // Start only if a path to the target exists or the target is already in melee reach;
        // canContinueToUse does not recheck the path.
        return target != null && target.isAlive() && (mob.getNavigation().createPath(target, 0) != null || mob.distanceToSqr(target) <= reach());
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && (!(target instanceof Player player) || !player.isCreative() && !player.isSpectator());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(mob.getTarget(), 0.35);
        // Zero delay makes the first tick re-path at once.
        delay = 0;
    }

    @Override
    public void stop() {
        if (mob.getTarget() instanceof Player player && (player.isCreative() || player.isSpectator())) mob.setTarget(null);
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        mob.getLookControl().setLookAt(target, 30, 30);
        double distance = mob.distanceToSqr(target);
        delay--;
        // Re-path only when the target moved, with a longer delay the farther away it is
        if (delay <= 0 && (tx == 0 && ty == 0 && tz == 0 || target.distanceToSqr(tx, ty, tz) >= 1 || mob.getRandom().nextFloat() < 0.05F)) {
            tx = target.getX();
            ty = target.getY();
            tz = target.getZ();
            // 1024 and 256 are squared distances (32 and 16 blocks). At a squared distance of 400
            // the delay is 4 + (0..6) + 5 = 9 to 15 ticks. All-zero tx, ty, tz force the first
            // re-path, and a 5% roll re-paths even when the target stood still.
            delay = 4 + mob.getRandom().nextInt(7) + (distance > 1024 ? 10 : distance > 256 ? 5 : 0);
            // A failed moveTo waits 15 more ticks before trying again.
            if (!mob.getNavigation().moveTo(target, 0.35)) delay += 15;
        }
        melee = Math.max(melee - 1, 0);
        // The ranged cooldown only recharges for adults (or in hardcore) with a positive acid
        // frequency; otherwise it stays frozen.
        if ((!mob.isBaby() || NativeShadowConfig.hardcore()) && NativeShoggothConfig.ACID_FREQUENCY.get() > 0) ranged = Math.max(ranged - 1, 0);
        if (melee <= 0) {
            // Reset to 20 whether or not anything happens, so at most one swing or spray fires per
            // 20 ticks.
            melee = 20;
            if (distance <= reach()) {
                mob.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT);
                if (mob.level() instanceof ServerLevel server) mob.doHurtTarget(server, target);
            } else if (mob.getDeltaMovement().x == 0 && mob.getDeltaMovement().z == 0 && ((ServerLevel) mob.level()).getGameRules().get(GameRules.MOB_GRIEFING)) {
                mob.sprayAcid(target.getY() >= mob.getY());
            }
        }
        // 32 is a squared distance, about 5.66 blocks, so acid is only shot beyond close range;
        // ranged is then reset to the configured frequency in ticks.
        if (ranged <= 0 && (!mob.isBaby() || NativeShadowConfig.hardcore()) && NativeShoggothConfig.ACID_FREQUENCY.get() > 0 && distance > 32) {
            ranged = NativeShoggothConfig.ACID_FREQUENCY.get();
            mob.shootAt(target, 1, 12);
        }
    }
}
