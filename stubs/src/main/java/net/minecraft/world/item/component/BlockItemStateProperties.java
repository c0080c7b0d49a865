// Stand-in for Minecraft's BlockItemStateProperties: block state properties a block item carries
// and applies when placed.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());
    public static final com.mojang.serialization.Codec<BlockItemStateProperties> CODEC = com.mojang.serialization.Codec.unboundedMap(
            com.mojang.serialization.Codec.STRING, com.mojang.serialization.Codec.STRING).xmap(BlockItemStateProperties::new, BlockItemStateProperties::properties);

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, T value) {
        Map<String, String> copy = new LinkedHashMap<>(properties);
        copy.put(property.getName(), property.getName(value));
        return new BlockItemStateProperties(Map.copyOf(copy));
    }

    /** Copies the property's value out of the state. */
    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, BlockState state) { return with(property, state.getValue(property)); }

    /** The state with each listed property the block has set from its text form. */
    public BlockState apply(BlockState state) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(entry.getKey());
            if (property != null) state = set(state, property, entry.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    public boolean isEmpty() { return properties.isEmpty(); }
}
