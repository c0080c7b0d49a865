/*
 * Gives out one lock object per server identity, kept in a weak map so it can disappear with that
 * identity.
 */
package hu.belnevik.structureauthority;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public final class PublicationGate {
    private static final Map<Object, Object> MONITORS = new WeakHashMap<>();
    public static Object monitor(Object serverIdentity) {
        Objects.requireNonNull(serverIdentity, "Missing server publication identity");
        Object monitor;
        // WeakHashMap is not thread-safe, so lookup and insertion run under its own lock.
        synchronized (MONITORS) {
            monitor = MONITORS.computeIfAbsent(serverIdentity, ignored -> new Object());
        }
        return monitor;
    }
    private PublicationGate() {}
}
