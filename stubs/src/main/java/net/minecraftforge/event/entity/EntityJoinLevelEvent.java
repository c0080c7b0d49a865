// Stand-in for Forge's EntityJoinLevelEvent: posted when an entity is added to a level; cancelling
// keeps it out.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public final class EntityJoinLevelEvent extends EntityEvent {
    public static final CancellableEventBus<EntityJoinLevelEvent> BUS = CancellableEventBus.create(EntityJoinLevelEvent.class);

    private final Level level;

    public EntityJoinLevelEvent(Entity entity, Level level) {
        super(entity);
        this.level = level;
    }

    public Level getLevel() { return level; }

    private boolean loadedFromDisk;

    /** An entity joining, loaded from disk or newly made. */
    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        this(entity, level);
        this.loadedFromDisk = loadedFromDisk;
    }

    public boolean loadedFromDisk() { return loadedFromDisk; }
}
