// Stand-in for Minecraft's AttributeMap: a living entity's attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final AttributeSupplier supplier;
    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, key -> supplier == null ? null : supplier.createInstance(key));
    }
    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.get(attribute) != null || supplier != null && supplier.hasAttribute(attribute); }
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.unwrapKey());
        return instance.getValue();
    }
    /** Saves the base value of each attribute in use, under the attribute's id. */
    public void save(net.minecraft.world.level.storage.ValueOutput output) {
        attributes.forEach((attribute, instance) -> { if (instance != null) attribute.unwrapKey().ifPresent(key -> output.putDouble(key.identifier().toString(), instance.getBaseValue())); });
    }
    /** Restores the saved base values of the attributes this map has. */
    public void load(net.minecraft.world.level.storage.ValueInput input) {
        net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.listElements().filter(this::hasAttribute).forEach(attribute -> {
            double base = input.getDoubleOr(attribute.key().identifier().toString(), Double.NaN);
            if (!Double.isNaN(base)) getInstance(attribute).setBaseValue(base);
        });
    }
    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.unwrapKey());
        return instance.getBaseValue();
    }
}
