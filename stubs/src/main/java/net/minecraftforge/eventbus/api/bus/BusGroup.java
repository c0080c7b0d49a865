// Stand-in for Forge EventBus 7's BusGroup: a named set of typed buses, one per event class.
package net.minecraftforge.eventbus.api.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BusGroup {
    public static final BusGroup DEFAULT = new BusGroup("default");

    private final String name;
    final Map<Class<?>, Bus<?>> buses = new ConcurrentHashMap<>();

    private BusGroup(String name) {
        this.name = name;
    }

    public static BusGroup create(String name) {
        return new BusGroup(name);
    }

    public String name() {
        return name;
    }

    @SuppressWarnings("unchecked")
    <T> Bus<T> bus(Class<T> type, boolean cancellable) {
        return (Bus<T>) buses.computeIfAbsent(type, t -> new Bus<>(this, type, cancellable));
    }

    @Override
    public String toString() {
        return "BusGroup[" + name + "]";
    }
}
