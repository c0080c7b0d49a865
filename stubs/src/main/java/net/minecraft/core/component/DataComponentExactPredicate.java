// Stand-in for Minecraft's DataComponentExactPredicate: item components that must hold exactly these values.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * STREAM_CODEC sends the predicate as the JSON text of its map, unlike Minecraft, which writes
 * each expected component with that component's binary network codec.
 */
public final class DataComponentExactPredicate {
    /** A map from component id to the value (in that component's own format). */
    public static final Codec<DataComponentExactPredicate> CODEC = Codec.unboundedMap(BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec(), Codec.PASSTHROUGH)
            .comapFlatMap(DataComponentExactPredicate::decode, DataComponentExactPredicate::encode);
    /** Sent as the encoded JSON text of the map. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentExactPredicate> STREAM_CODEC = StreamCodec.of(
            (buffer, predicate) -> buffer.writeUtf(CODEC.encodeStart(com.mojang.serialization.JsonOps.INSTANCE, predicate).getOrThrow().toString()),
            buffer -> CODEC.parse(com.mojang.serialization.JsonOps.INSTANCE, com.google.gson.JsonParser.parseString(buffer.readUtf())).getOrThrow());
    private final Map<DataComponentType<?>, Object> expected;

    private DataComponentExactPredicate(Map<DataComponentType<?>, Object> expected) {
        this.expected = Map.copyOf(expected);
    }

    private static DataResult<DataComponentExactPredicate> decode(Map<DataComponentType<?>, Dynamic<?>> raw) {
        Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<DataComponentType<?>, Dynamic<?>> entry : raw.entrySet()) {
            Codec<?> codec = entry.getKey().codec();
            if (codec == null) return DataResult.error(() -> "Component " + entry.getKey() + " is not saved");
            DataResult<?> value = codec.parse(entry.getValue());
            if (value.isError()) return DataResult.error(() -> value.error().orElseThrow().message());
            values.put(entry.getKey(), value.getOrThrow());
        }
        return DataResult.success(new DataComponentExactPredicate(values));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<DataComponentType<?>, Dynamic<?>> encode(DataComponentExactPredicate predicate) {
        Map<DataComponentType<?>, Dynamic<?>> raw = new LinkedHashMap<>();
        predicate.expected.forEach((type, value) -> {
            com.google.gson.JsonElement json = (com.google.gson.JsonElement) ((Codec) type.codec()).encodeStart(com.mojang.serialization.JsonOps.INSTANCE, value).getOrThrow();
            raw.put(type, new Dynamic<com.google.gson.JsonElement>(com.mojang.serialization.JsonOps.INSTANCE, json));
        });
        return raw;
    }

    public boolean isEmpty() { return expected.isEmpty(); }

    public boolean test(ItemStack stack) {
        for (Map.Entry<DataComponentType<?>, Object> entry : expected.entrySet()) {
            if (!Objects.equals(stack.get(entry.getKey()), entry.getValue())) return false;
        }
        return true;
    }

    @Override public boolean equals(Object o) { return o instanceof DataComponentExactPredicate other && expected.equals(other.expected); }

    @Override public int hashCode() { return expected.hashCode(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch asPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        expected.forEach((type, value) -> builder.set((DataComponentType) type, value));
        return builder.build();
    }
}
