// Stand-in for Forge's AddPackFindersEvent: posted per pack type so mods can offer built-in packs.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class AddPackFindersEvent extends MutableEvent {
    public static final EventBus<AddPackFindersEvent> BUS = EventBus.create(AddPackFindersEvent.class);
    private final PackType type;
    private final List<Consumer<Consumer<Pack>>> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType type) {
        this.type = type;
    }

    public PackType getPackType() { return type; }

    /** A source that hands its packs to the consumer when packs are gathered. */
    public void addRepositorySource(Consumer<Consumer<Pack>> source) {
        sources.add(source);
    }

    public List<Consumer<Consumer<Pack>>> getSources() { return sources; }
}
