// Stand-in for Minecraft's RegistryFixedCodec: a registered entry written as its id. Ids are looked
// up in the registries of the RegistryOps in use, or in the static registries for plain ops.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new RegistryFixedCodec<>(registryKey);
    }

    /**
     * Plain ops, and RegistryOps that lack the registry, fall back to the static registries in
     * this stub, whereas Minecraft's codec fails with a "Can't access registry" error.
     */
    private Registry<E> registry(DynamicOps<?> ops) {
        if (ops instanceof RegistryOps<?> registryOps) {
            return registryOps.<E>registry(registryKey).orElseGet(() -> BuiltInRegistries.registry(registryKey));
        }
        return BuiltInRegistries.registry(registryKey);
    }

    @Override public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        return input.unwrapKey().<DataResult<T>>map(key -> DataResult.success(ops.createString(key.identifier().toString())))
                .orElseGet(() -> DataResult.error(() -> "Can't serialize an unregistered value of " + registryKey));
    }

    @Override public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        return Identifier.CODEC.parse(ops, input).flatMap(id -> registry(ops).get(id)
                .<DataResult<Pair<Holder<E>, T>>>map(holder -> DataResult.success(Pair.of(holder, input)))
                .orElseGet(() -> DataResult.error(() -> "Unknown " + registryKey.identifier() + " entry: " + id)));
    }
}
