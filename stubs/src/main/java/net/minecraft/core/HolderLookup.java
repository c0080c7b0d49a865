// Stand-in for Minecraft's HolderLookup: looks up registry entries; Provider is what saving code
// is handed (the running game's RegistryAccess).
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
        <E> java.util.Optional<Registry<E>> lookup(net.minecraft.resources.ResourceKey<? extends Registry<? extends E>> key);

        default <E> Registry<E> lookupOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends E>> key) {
            return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
        }

        /** The members of a tag of one of the registries. */
        default <T> HolderSet.Named<T> getOrThrow(net.minecraft.tags.TagKey<T> tag) {
            return new HolderSet.Named<>(this.<T>lookup(tag.registry()).orElseThrow(() -> new IllegalStateException("Missing registry " + tag.registry())), tag);
        }

        default <T> net.minecraft.resources.RegistryOps<T> createSerializationContext(com.mojang.serialization.DynamicOps<T> ops) {
            return net.minecraft.resources.RegistryOps.create(ops, this);
        }
    }

    /** A lookup into one registry. */
    interface RegistryLookup<T> {
        /** The registry's tags with their members. */
        default java.util.stream.Stream<HolderSet.Named<T>> listTags() { return java.util.stream.Stream.empty(); }
    }
}
