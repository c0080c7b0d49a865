// Stand-in for Forge's EntityMobGriefingEvent: lets listeners allow or deny a mob's block changes.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class EntityMobGriefingEvent {
    public static final EventBus<EntityMobGriefingEvent> BUS = EventBus.create(EntityMobGriefingEvent.class);
    private final Entity entity;
    private Result result = Result.DEFAULT;
    public EntityMobGriefingEvent(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }
    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }
}
