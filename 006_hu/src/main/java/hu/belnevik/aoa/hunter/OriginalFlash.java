/*
 * Flash boss of Immortallis. Its speed, slippery ground travel and loot come from the shared
 * Immortallis mob; like the other Immortallis bosses it refuses riding and portals, never takes
 * another AoA boss as its target, and has no boss bar texture or music of its own.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class OriginalFlash extends OriginalImmortallisMob implements OriginalAoABoss {
    public OriginalFlash(EntityType<? extends OriginalImmortallisMob> type, Level level) {
        super(type, level, OriginalImmortallisMobs.Kind.FLASH);
    }

    public boolean startRiding(Entity entity, boolean force, boolean triggerEvents) { return false; }

    @Override public boolean canUsePortal(boolean portal) { return false; }

    @Override public void setTarget(LivingEntity target) {
        if (target == null || !OriginalBossHooks.isAoABoss(target)) super.setTarget(target);
    }

    @Override public Identifier getBossBarTexture() { return null; }

    @Override public SoundEvent getBossMusic() { return null; }
}
