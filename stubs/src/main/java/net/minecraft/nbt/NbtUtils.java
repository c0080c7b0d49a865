// Stand-in for Minecraft's NbtUtils: compares tags; a partial compare lets the actual tag hold more
// keys (and list entries) than the expected one.
package net.minecraft.nbt;

import java.util.Objects;

public final class NbtUtils {
    public static boolean compareNbt(Tag expected, Tag actual, boolean partial) {
        if (expected == actual || expected == null) return true;
        if (actual == null) return false;
        if (expected instanceof CompoundTag want && actual instanceof CompoundTag have) {
            if (!partial && want.size() != have.size()) return false;
            for (String key : want.keySet()) if (!compareNbt(want.get(key), have.get(key), partial)) return false;
            return true;
        }
        if (expected instanceof ListTag want && actual instanceof ListTag have && partial) {
            // An empty expected list matches any actual list here, where Minecraft's compareNbt
            // matches it only to an empty one.
            for (Tag entry : want) if (have.stream().noneMatch(other -> compareNbt(entry, other, true))) return false;
            return true;
        }
        return Objects.equals(expected, actual);
    }

    private NbtUtils() {}

    /** A block state as {Name: "ns:id", Properties: {name: value, ...}}. */
    public static CompoundTag writeBlockState(net.minecraft.world.level.block.state.BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), name(property, value)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(net.minecraft.world.level.block.state.properties.Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    /** Reads a tag written by writeBlockState; an unknown block gives air and unknown properties keep their defaults. */
    public static net.minecraft.world.level.block.state.BlockState readBlockState(net.minecraft.core.HolderGetter<net.minecraft.world.level.block.Block> blocks, CompoundTag tag) {
        var id = net.minecraft.resources.Identifier.tryParse(tag.getStringOr("Name", ""));
        var holder = id == null ? java.util.Optional.<net.minecraft.core.Holder.Reference<net.minecraft.world.level.block.Block>>empty()
                : blocks.get(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BLOCK, id));
        if (holder.isEmpty()) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        var block = holder.get().value();
        var state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (String key : properties.keySet()) {
            var property = block.getStateDefinition().getProperty(key);
            if (property != null) state = with(state, property, properties.getStringOr(key, ""));
        }
        return state;
    }

    private static <T extends Comparable<T>> net.minecraft.world.level.block.state.BlockState with(
            net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.state.properties.Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
