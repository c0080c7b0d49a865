// Stand-in for Minecraft's RegistryCodecs: a holder set written as one id, a "#tag" or a list of ids.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key) {
        return new Codec<>() {
            private Registry<E> registry(DynamicOps<?> ops) {
                // Unlike Minecraft, whose holder-set codec fails to decode ids through ops that
                // are not registry ops, this stub then looks the ids up in the built-in registry.
                return ops instanceof RegistryOps<?> r ? r.<E>registry(key).orElseGet(() -> BuiltInRegistries.registry(key)) : BuiltInRegistries.registry(key);
            }

            @Override public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                if (input instanceof HolderSet.Named<E> named) return DataResult.success(ops.createString("#" + named.key().location()));
                List<T> ids = new ArrayList<>();
                for (Holder<E> holder : input) {
                    var id = holder.unwrapKey();
                    if (id.isEmpty()) return DataResult.error(() -> "Unregistered entry in holder set of " + key);
                    ids.add(ops.createString(id.get().identifier().toString()));
                }
                return DataResult.success(ops.createList(ids));
            }

            @Override public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                Registry<E> registry = registry(ops);
                var single = ops.getStringValue(input);
                if (single.isSuccess()) {
                    String text = single.getOrThrow();
                    if (text.startsWith("#")) return DataResult.success(Pair.of(new HolderSet.Named<>(registry, TagKey.create(key, Identifier.parse(text.substring(1)))), input));
                    return one(registry, text).map(h -> Pair.of(HolderSet.direct(h), input));
                }
                return ops.getList(input).flatMap(list -> {
                    List<Holder<E>> holders = new ArrayList<>();
                    for (T element : list) {
                        var id = ops.getStringValue(element);
                        if (id.isError()) return DataResult.error(() -> "Holder set entries must be ids");
                        var holder = one(registry, id.getOrThrow());
                        if (holder.isError()) return DataResult.error(() -> "Unknown " + key.identifier() + " entry: " + id.getOrThrow());
                        holders.add(holder.getOrThrow());
                    }
                    return DataResult.success(Pair.of((HolderSet<E>) new HolderSet.Direct<>(List.copyOf(holders)), input));
                });
            }

            private DataResult<Holder<E>> one(Registry<E> registry, String id) {
                return registry.get(Identifier.parse(id)).<DataResult<Holder<E>>>map(h -> DataResult.<Holder<E>>success(h))
                        .orElseGet(() -> DataResult.error(() -> "Unknown " + key.identifier() + " entry: " + id));
            }
        };
    }
}
