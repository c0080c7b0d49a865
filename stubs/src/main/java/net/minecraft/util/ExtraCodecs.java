// Stand-in for Minecraft's ExtraCodecs: extra codec helpers (here the late-bound id mapper).
package net.minecraft.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExtraCodecs {
    /** Values by id, registered while the game starts (for codecs that dispatch on the id). */
    public static final class LateBoundIdMapper<I, V> {
        private final Map<I, V> values = new LinkedHashMap<>();

        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (values.putIfAbsent(id, value) != null) throw new IllegalArgumentException("Duplicate id " + id);
            return this;
        }

        public V get(I id) {
            return values.get(id);
        }
    }

    private ExtraCodecs() {}
}
