// Stand-in for Minecraft's SynchedEntityData: an entity's synced values (no network; just held).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final SyncedDataHolder owner;
    private final Object[] values;

    private SynchedEntityData(SyncedDataHolder owner, Object[] values) { this.owner = owner; this.values = values; }

    /** Ids count up through the class hierarchy, so a subclass's ids follow its parents'. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> type, EntityDataSerializer<T> serializer) {
        // Ids are not capped here; Minecraft rejects an id above 254.
        int id;
        if (COUNTS.containsKey(type)) id = COUNTS.get(type) + 1;
        else {
            int parent = -1;
            for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) if (COUNTS.containsKey(c)) { parent = COUNTS.get(c); break; }
            id = parent + 1;
        }
        COUNTS.put(type, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) { return (T) values[accessor.id()]; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        Object old = values[accessor.id()];
        values[accessor.id()] = value;
        if (force || !java.util.Objects.equals(old, value)) owner.onSyncedDataUpdated(accessor);
    }

    /**
     * Always false here, since nothing is sent; in Minecraft it tells whether any value changed
     * since the last sync.
     */
    public boolean isDirty() { return false; }

    public static class Builder {
        private final SyncedDataHolder owner;
        private final Object[] values = new Object[256];
        private int size;
        public Builder(SyncedDataHolder owner) { this.owner = owner; }
        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values[accessor.id()] = value;
            size = Math.max(size, accessor.id() + 1);
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(owner, java.util.Arrays.copyOf(values, size)); }
    }
}
