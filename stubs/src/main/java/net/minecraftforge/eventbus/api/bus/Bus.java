// Stand-in implementation of the EventBus 7 buses: listeners by priority (higher first), posts
// also reach the buses of the event's superclasses in the same group.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraftforge.eventbus.api.listener.EventListener;
import net.minecraftforge.eventbus.api.listener.ObjBooleanBiConsumer;

final class Bus<T> implements CancellableEventBus<T> {
    private final BusGroup group;
    private final Class<T> type;
    private final boolean cancellable;
    private final List<Entry> listeners = new CopyOnWriteArrayList<>();
    private long order;

    Bus(BusGroup group, Class<T> type, boolean cancellable) {
        this.group = group;
        this.type = type;
        this.cancellable = cancellable;
    }

    private record Entry(byte priority, long order, Predicate<Object> body, EventListener handle) {}

    @SuppressWarnings("unchecked")
    private synchronized EventListener add(byte priority, Predicate<?> body) {
        EventListener handle = new EventListener(type, priority);
        listeners.add(new Entry(priority, order++, (Predicate<Object>) body, handle));
        return handle;
    }

    @Override public EventListener addListener(Consumer<T> listener) { return addListener((byte) 0, listener); }

    @Override public EventListener addListener(byte priority, Consumer<T> listener) {
        return add(priority, (T event) -> { listener.accept(event); return false; });
    }

    /**
     * Always throws here, unlike EventBus 7, which accepts a handle taken off by removeListener
     * and registers that listener again.
     */
    @Override public EventListener addListener(EventListener listener) {
        throw new UnsupportedOperationException("Re-adding a removed listener is not supported by the stand-in");
    }

    @Override public void removeListener(EventListener listener) {
        listeners.removeIf(entry -> entry.handle == listener);
    }

    @Override public EventListener addListener(Predicate<T> listener) { return addListener((byte) 0, listener); }

    @Override public EventListener addListener(byte priority, Predicate<T> listener) {
        return add(priority, listener);
    }

    @Override public EventListener addListener(byte priority, boolean alwaysCancelling, Consumer<T> listener) {
        return add(priority, (T event) -> { listener.accept(event); return alwaysCancelling; });
    }

    @Override public EventListener addListener(boolean alwaysCancelling, Consumer<T> listener) {
        return addListener((byte) 0, alwaysCancelling, listener);
    }

    private final List<ObjBooleanBiConsumer<T>> monitors = new CopyOnWriteArrayList<>();

    /**
     * The monitor is not kept with the returned handle, so removeListener never takes a monitor
     * off this bus; in EventBus 7 that handle removes it.
     */
    @Override public EventListener addListener(ObjBooleanBiConsumer<T> monitor) {
        monitors.add(monitor);
        return new EventListener(type, Byte.MIN_VALUE);
    }

    @Override public boolean hasListeners() {
        return !listeners.isEmpty() || !monitors.isEmpty();
    }

    @Override public boolean post(T event) {
        List<Entry> all = new ArrayList<>();
        List<Bus<?>> chain = new ArrayList<>();
        // Listeners of buses made for any superclass or interface of the event run too, whatever
        // the event type; EventBus 7 passes events to parent buses only for types marked
        // InheritableEvent.
        for (Class<?> c = event.getClass(); c != null; c = c.getSuperclass()) {
            Bus<?> bus = group.buses.get(c);
            if (bus != null) chain.add(bus);
            for (Class<?> i : c.getInterfaces()) {
                Bus<?> ib = group.buses.get(i);
                if (ib != null && !chain.contains(ib)) chain.add(ib);
            }
        }
        if (!chain.contains(this)) chain.add(this);
        for (Bus<?> bus : chain) all.addAll(bus.listeners);
        all.sort(Comparator.comparingInt((Entry e) -> -e.priority).thenComparingLong(Entry::order));
        boolean cancelled = false;
        for (Entry entry : all) {
            if (entry.body.test(event) && isCancellable(chain)) {
                cancelled = true;
                break;
            }
        }
        for (Bus<?> bus : chain) for (ObjBooleanBiConsumer<?> monitor : bus.monitors) accept(monitor, event, cancelled);
        return cancelled;
    }

    @SuppressWarnings("unchecked")
    private static <E> void accept(ObjBooleanBiConsumer<E> monitor, Object event, boolean cancelled) {
        monitor.accept((E) event, cancelled);
    }

    private boolean isCancellable(List<Bus<?>> chain) {
        for (Bus<?> bus : chain) if (bus.cancellable) return true;
        return false;
    }

    @Override public T fire(T event) {
        post(event);
        return event;
    }

    @Override public String toString() {
        return "EventBus[" + type.getName() + " in " + group.name() + "]";
    }
}
