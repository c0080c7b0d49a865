// Stand-in for Minecraft's AttributeInstance: one attribute's base value plus its modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
    public AttributeInstance(Holder<Attribute> attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }

    /** An instance at the attribute's default value, telling the callback on every change. */
    public AttributeInstance(Holder<Attribute> attribute, java.util.function.Consumer<AttributeInstance> onDirty) { this(attribute, attribute.value().getDefaultValue()); }
    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    /**
     * No change callback runs here or anywhere in this stub, because the second constructor drops
     * its onDirty argument; in Minecraft, changing the base value or the modifiers marks the
     * instance dirty through that callback.
     */
    public void setBaseValue(double value) { this.baseValue = value; }
    public Collection<AttributeModifier> getModifiers() { return modifiers.values(); }
    public AttributeModifier getModifier(Identifier id) { return modifiers.get(id); }
    public boolean hasModifier(Identifier id) { return modifiers.containsKey(id); }
    public void addTransientModifier(AttributeModifier modifier) { if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!"); }
    public void addPermanentModifier(AttributeModifier modifier) { addTransientModifier(modifier); permanent.add(modifier.id()); }
    public void addOrUpdateTransientModifier(AttributeModifier modifier) { modifiers.put(modifier.id(), modifier); }
    public void addOrReplacePermanentModifier(AttributeModifier modifier) { modifiers.put(modifier.id(), modifier); permanent.add(modifier.id()); }
    public boolean removeModifier(Identifier id) { permanent.remove(id); return modifiers.remove(id) != null; }
    public void removeModifier(AttributeModifier modifier) { removeModifier(modifier.id()); }
    public void removeModifiers() { modifiers.clear(); permanent.clear(); }
    /** The ids of the modifiers added as permanent: only these are saved with the entity. */
    private final java.util.Set<Identifier> permanent = new java.util.HashSet<>();

    /** The saved form: the attribute's id, its base value and its permanent modifiers. */
    public record Packed(Identifier id, double baseValue, java.util.List<AttributeModifier> modifiers) {
        public static final com.mojang.serialization.Codec<Packed> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("id").forGetter(Packed::id),
                com.mojang.serialization.Codec.DOUBLE.fieldOf("base").forGetter(Packed::baseValue),
                AttributeModifier.CODEC.listOf().optionalFieldOf("modifiers", java.util.List.of()).forGetter(Packed::modifiers)).apply(i, Packed::new));
    }

    public Packed pack() {
        return new Packed(attribute.unwrapKey().orElseThrow().identifier(), baseValue,
                modifiers.values().stream().filter(m -> permanent.contains(m.id())).toList());
    }

    /** Takes the saved base value and permanent modifiers (transient ones stay). */
    public void apply(Packed packed) {
        baseValue = packed.baseValue();
        for (AttributeModifier modifier : packed.modifiers()) addOrReplacePermanentModifier(modifier);
    }

    /** Base, plus ADD_VALUE, times (1 + sum of ADD_MULTIPLIED_BASE), times each (1 + ADD_MULTIPLIED_TOTAL), sanitised. */
    public double getValue() {
        // This stub computes the value afresh on every call, whereas Minecraft caches it until a
        // change marks the instance dirty.
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + m.amount();
        return attribute.value().sanitizeValue(result);
    }
}
