// Stand-in for Forge EventBus 7's EventListener: the handle a bus returns for removal.
package net.minecraftforge.eventbus.api.listener;

public final class EventListener {
    private final Class<?> eventType;
    private final byte priority;

    public EventListener(Class<?> eventType, byte priority) {
        this.eventType = eventType;
        this.priority = priority;
    }

    public Class<?> eventType() { return eventType; }

    public byte priority() { return priority; }
}
