// Stand-in for Forge's TagsUpdatedEvent: tags were (re)loaded and bound, on the server or after a client sync.
package net.minecraftforge.event;

import net.minecraft.core.RegistryAccess;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class TagsUpdatedEvent extends MutableEvent {
    public static final EventBus<TagsUpdatedEvent> BUS = EventBus.create(TagsUpdatedEvent.class);
    private final RegistryAccess registryAccess;
    private final boolean updateStaticData;

    public TagsUpdatedEvent(RegistryAccess registryAccess, boolean updateStaticData) {
        this.registryAccess = registryAccess;
        this.updateStaticData = updateStaticData;
    }

    public RegistryAccess getRegistryAccess() { return registryAccess; }

    /** True when this side owns the static tag data (the server, or a client of a remote server). */
    public boolean shouldUpdateStaticData() { return updateStaticData; }
}
