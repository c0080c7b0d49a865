// Stand-in for Minecraft's HolderSet: a fixed list of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
        @Override public Stream<Holder<T>> stream() { return contents.stream(); }

        @Override public int size() { return contents.size(); }

        @Override public boolean contains(Holder<T> holder) {
            // Any holder whose value is the same object as the given holder's value counts as
            // contained here, not only an equal holder; Minecraft checks only the holders
            // themselves.
            return contents.stream().anyMatch(h -> h.equals(holder) || h.value() == holder.value());
        }

        @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }

    /** A tag's members, read from the registry's current tag binding. */
    record Named<T>(Registry<T> registry, net.minecraft.tags.TagKey<T> key) implements HolderSet<T> {
        @Override public Stream<Holder<T>> stream() { return java.util.stream.StreamSupport.stream(registry.getTagOrEmpty(key).spliterator(), false); }

        @Override public int size() { return (int) stream().count(); }

        @Override public boolean contains(Holder<T> holder) { return holder.is(key); }

        @Override public Iterator<Holder<T>> iterator() { return stream().iterator(); }
    }
}
