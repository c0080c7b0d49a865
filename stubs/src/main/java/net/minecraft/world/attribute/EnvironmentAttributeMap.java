// Stand-in for Minecraft's EnvironmentAttributeMap: the attribute values a biome or dimension sets.
package net.minecraft.world.attribute;

public final class EnvironmentAttributeMap {
    private final java.util.Map<EnvironmentAttribute<?>, Object> values;

    public EnvironmentAttributeMap(java.util.Map<EnvironmentAttribute<?>, Object> values) { this.values = values; }

    /** The value set here for the attribute (it replaces the input), or the input unchanged. */
    @SuppressWarnings("unchecked")
    public <T> T applyModifier(EnvironmentAttribute<T> attribute, T input) { return values.containsKey(attribute) ? (T) values.get(attribute) : input; }
}
