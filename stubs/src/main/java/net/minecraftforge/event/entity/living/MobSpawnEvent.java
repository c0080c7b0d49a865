// Stand-in for Forge's MobSpawnEvent: events about a mob being spawned in a level.
package net.minecraftforge.event.entity.living;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public abstract class MobSpawnEvent extends EntityEvent {
    private final ServerLevel level;

    protected MobSpawnEvent(Mob mob, ServerLevel level) {
        super(mob);
        this.level = level;
    }

    @Override public Mob getEntity() { return (Mob) super.getEntity(); }

    public ServerLevel getLevel() { return level; }

    /**
     * This stub reads the mob's current position, while Forge's event returns the spawn
     * coordinates passed to its constructor.
     */
    public double getX() { return getEntity().getX(); }

    public double getY() { return getEntity().getY(); }

    public double getZ() { return getEntity().getZ(); }

    /** Posted before a mob's spawn is finalised; setSpawnCancelled(true) keeps it out of the level. */
    public static final class FinalizeSpawn extends MobSpawnEvent {
        public static final CancellableEventBus<FinalizeSpawn> BUS = CancellableEventBus.create(FinalizeSpawn.class);

        private final EntitySpawnReason spawnReason;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevel level, EntitySpawnReason spawnReason) {
            super(mob, level);
            this.spawnReason = spawnReason;
        }

        public EntitySpawnReason getSpawnReason() { return spawnReason; }

        public boolean isSpawnCancelled() { return spawnCancelled; }

        public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    }
}
