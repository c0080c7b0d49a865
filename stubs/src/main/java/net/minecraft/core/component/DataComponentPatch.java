// Stand-in for Minecraft's DataComponentPatch: changes to a stack's default components
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Optional<?>> changes;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEmpty() { return changes.isEmpty(); }

    /** Null when the patch does not touch the component, empty when it removes it. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return changes.entrySet(); }

    @Override public boolean equals(Object other) { return other instanceof DataComponentPatch patch && changes.equals(patch.changes); }

    @Override public int hashCode() { return changes.hashCode(); }

    @Override public String toString() { return changes.toString(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public Builder remove(DataComponentType<?> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return changes.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(changes)));
        }
    }

    /** Saved as a map of component id to value (by the component's codec), removals as "!id". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> change : patch.changes.entrySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(change.getKey());
                if (id == null) return DataResult.error(() -> "Unregistered component " + change.getKey());
                if (change.getValue().isEmpty()) {
                    out.put("!" + id, ops.createMap(Map.of()));
                    continue;
                }
                Codec codec = change.getKey().codec();
                if (codec == null) return DataResult.error(() -> "Component " + id + " is not saved");
                DataResult<T> value = codec.encodeStart(ops, change.getValue().get());
                if (value.isError()) return value;
                out.put(id.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Builder builder = builder();
                for (Map.Entry<String, T> entry : map.entrySet()) {
                    boolean removed = entry.getKey().startsWith("!");
                    Identifier id = Identifier.parse(removed ? entry.getKey().substring(1) : entry.getKey());
                    DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) return DataResult.error(() -> "Unknown component " + id);
                    if (removed) {
                        builder.remove(type);
                        continue;
                    }
                    if (type.codec() == null) return DataResult.error(() -> "Component " + id + " is not saved");
                    DataResult<?> value = type.codec().parse(ops, entry.getValue());
                    if (value.isError()) return DataResult.error(() -> "Component " + id + ": " + value);
                    builder.set(type, value.getOrThrow());
                }
                return DataResult.success(Pair.of(builder.build(), input));
            });
        }
    };

    /** Sent as its saved form in NBT. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            (buf, patch) -> buf.writeNbt(CODEC.encodeStart(NbtOps.INSTANCE, patch).getOrThrow()),
            buf -> CODEC.parse(NbtOps.INSTANCE, buf.readNbt()).getOrThrow());

    /** The set components and the removed ones, apart. */
    public record SplitResult(DataComponentMap added, Set<DataComponentType<?>> removed) {}

    public SplitResult split() {
        Map<DataComponentType<?>, Object> added = new LinkedHashMap<>();
        Set<DataComponentType<?>> removed = new java.util.LinkedHashSet<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> change : changes.entrySet()) {
            if (change.getValue().isPresent()) added.put(change.getKey(), change.getValue().get());
            else removed.add(change.getKey());
        }
        return new SplitResult(DataComponentMap.of(added), removed);
    }
}
