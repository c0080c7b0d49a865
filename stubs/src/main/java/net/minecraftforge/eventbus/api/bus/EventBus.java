// Stand-in for Forge EventBus 7's typed EventBus: add/remove listeners, post and fire events.
package net.minecraftforge.eventbus.api.bus;

import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.listener.EventListener;

public interface EventBus<T> {
    EventListener addListener(Consumer<T> listener);

    EventListener addListener(byte priority, Consumer<T> listener);

    EventListener addListener(EventListener listener);

    void removeListener(EventListener listener);

    /** Runs the listeners; true when a listener cancelled the event. */
    boolean post(T event);

    /** Runs the listeners and hands back the event. */
    T fire(T event);

    boolean hasListeners();

    static <T> EventBus<T> create(Class<T> type) {
        return BusGroup.DEFAULT.bus(type, false);
    }

    static <T> EventBus<T> create(BusGroup group, Class<T> type) {
        return group.bus(type, false);
    }
}
