// Stand-in for Forge EventBus 7's MutableEvent: base class of events with mutable state.
package net.minecraftforge.eventbus.api.event;

public abstract class MutableEvent {
    protected MutableEvent() {}
}
