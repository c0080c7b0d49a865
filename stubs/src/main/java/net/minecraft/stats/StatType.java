// Stand-in for Minecraft's StatType: a family of statistics keyed by registry values.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new HashMap<>();
    public StatType(String name) { this.name = name; }
    public Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
    public String getName() { return name; }
}
