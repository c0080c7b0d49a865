/*
 * Klobber boss. On every AI step it drags nearby players toward itself, except those who are
 * sneaking. It also refuses riding and portals, never takes another AoA boss as its target, and
 * returns no bar texture or boss music of its own.
 */
package hu.belnevik.aoa.hunter;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class OriginalKlobber extends OriginalImmortallisMob implements OriginalAoABoss {
    public OriginalKlobber(EntityType<? extends OriginalImmortallisMob> type, Level level) {
        super(type,level,OriginalImmortallisMobs.Kind.KLOBBER);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Searches the bounding box grown by 11 blocks on each side. Spectators, creative-build
        // players and invulnerable players are left out.
        List<Player> players = level().getEntitiesOfClass(Player.class,getBoundingBox().inflate(11),
                player -> !player.isSpectator() && !player.getAbilities().instabuild &&
                        !player.getAbilities().invulnerable);
        for (Player player : players) {
            // Sneaking players are not pulled.
            if (!player.isShiftKeyDown()) {
                // signum makes the pull a fixed 0.019 per axis per tick, whatever the distance. A
                // player who is off on both axes gains 0.019 on X and on Z, about 0.027
                // diagonally. An axis where the positions are equal gets no pull.
                player.setDeltaMovement(player.getDeltaMovement().add(Math.signum(getX() - player.getX()) * 0.019,0,
                        Math.signum(getZ() - player.getZ()) * 0.019));
                // Marks the changed velocity so it is sent to that player.
                player.needsSync = true;
            }
        }
    }

    public boolean startRiding(Entity entity, boolean force, boolean emitEvents) {
        return false;
    }

    @Override
    public boolean canUsePortal(boolean self) {
        return false;
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Clearing the target with null is always allowed. Other AoA bosses are never accepted as
        // targets.
        if (target == null || !OriginalBossHooks.isAoABoss(target)) super.setTarget(target);
    }

    @Override
    public Identifier getBossBarTexture() {
        // null means Klobber provides no boss bar texture.
        return null;
    }

    @Override
    public SoundEvent getBossMusic() {
        return null;
    }
}
