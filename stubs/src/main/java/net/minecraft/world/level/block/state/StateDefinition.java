// Stand-in for Minecraft's StateDefinition: a block's properties and every combination of their
// values, one shared state object per combination (so states can be compared with ==).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final List<S> possibleStates = new ArrayList<>();

    /** Makes the state object for one combination of property values. */
    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>(partial);
                    map.put(property, value);
                    next.add(map);
                }
            }
            combinations = next;
        }
        for (Map<Property<?>, Comparable<?>> values : combinations) {
            Map<Property<?>, Comparable<?>> fixed = java.util.Collections.unmodifiableMap(values);
            S state = factory.create(owner, fixed);
            states.put(fixed, state);
            possibleStates.add(state);
        }
    }

    public O getOwner() { return owner; }

    /** The first state: every property at its first value. */
    public S any() { return possibleStates.get(0); }

    public List<S> getPossibleStates() { return possibleStates; }

    public Collection<Property<?>> getProperties() { return properties.values(); }

    public Property<?> getProperty(String name) { return properties.get(name); }

    /** The shared state for exactly these property values. */
    public S getState(Map<Property<?>, Comparable<?>> values) {
        S state = states.get(values);
        if (state == null) throw new IllegalArgumentException("No state for " + values + " of " + owner);
        return state;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // put has already stored the new property, so the get always returns it and this
                // never throws. A second property with the same name silently replaces the first,
                // while Minecraft's builder rejects any duplicate name.
                if (properties.put(property.getName(), property) != null && properties.get(property.getName()) != property) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.getName());
                }
            }
            return this;
        }

        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) {
            // The defaultState function is ignored here; Minecraft keeps it for decoding states
            // with codecs.
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
