// Stand-in for Forge EventBus 7's CancellableEventBus: predicate listeners cancel by returning true.
package net.minecraftforge.eventbus.api.bus;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraftforge.eventbus.api.listener.EventListener;
import net.minecraftforge.eventbus.api.listener.ObjBooleanBiConsumer;

public interface CancellableEventBus<T> extends EventBus<T> {
    EventListener addListener(Predicate<T> listener);

    EventListener addListener(byte priority, Predicate<T> listener);

    /** A listener that always cancels the event after it runs, when alwaysCancelling is true. */
    EventListener addListener(byte priority, boolean alwaysCancelling, Consumer<T> listener);

    EventListener addListener(boolean alwaysCancelling, Consumer<T> listener);

    /** A monitor sees the event and whether it was cancelled, after every other listener. */
    EventListener addListener(ObjBooleanBiConsumer<T> monitor);

    static <T> CancellableEventBus<T> create(Class<T> type) {
        return BusGroup.DEFAULT.bus(type, true);
    }

    static <T> CancellableEventBus<T> create(BusGroup group, Class<T> type) {
        return group.bus(type, true);
    }
}
