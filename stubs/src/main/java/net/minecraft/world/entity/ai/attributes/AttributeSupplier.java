// Stand-in for Minecraft's AttributeSupplier: the base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;
    AttributeSupplier(Map<Holder<Attribute>, Double> values) { this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values)); }
    public static Builder builder() { return new Builder(); }
    public Map<Holder<Attribute>, Double> values() { return values; }
    public boolean hasAttribute(Holder<Attribute> attribute) { return values.containsKey(attribute); }
    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = values.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute.unwrapKey());
        return value;
    }
    /**
     * Unlike vanilla's createInstance, this stub takes no change callback and builds the instance
     * from the stored base value alone; a missing attribute gives null in both.
     */
    public AttributeInstance createInstance(Holder<Attribute> attribute) { return values.containsKey(attribute) ? new AttributeInstance(attribute, values.get(attribute)) : null; }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();
        public Builder add(Holder<Attribute> attribute) { values.put(attribute, attribute.value().getDefaultValue()); return this; }
        public Builder add(Holder<Attribute> attribute, double value) { values.put(attribute, value); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
