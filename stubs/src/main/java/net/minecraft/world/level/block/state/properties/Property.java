// Stand-in for Minecraft's Property: a named block state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return clazz; }

    public abstract List<T> getPossibleValues();

    /** The saved name of a value. */
    public abstract String getName(T value);

    /** The value with this saved name, if any. */
    public Optional<T> getValue(String name) {
        for (T value : getPossibleValues()) if (getName(value).equals(name)) return Optional.of(value);
        return Optional.empty();
    }

    @Override public String toString() { return "Property{name=" + name + ", values=" + getPossibleValues() + "}"; }
}
