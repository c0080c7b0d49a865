// Stand-in for authlib's PropertyMap: a profile's properties by name.
package com.mojang.authlib.properties;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;
import java.util.Collection;

public final class PropertyMap {
    private final Multimap<String, Property> properties;

    public PropertyMap(Multimap<String, Property> properties) {
        this.properties = ImmutableListMultimap.copyOf(properties);
    }

    public Collection<Property> get(String name) {
        return properties.get(name);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    @Override public boolean equals(Object o) { return o instanceof PropertyMap other && properties.equals(other.properties); }

    @Override public int hashCode() { return properties.hashCode(); }
}
