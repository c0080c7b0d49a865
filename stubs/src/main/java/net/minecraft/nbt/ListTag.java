// Stand-in for Minecraft's ListTag: an ordered NBT list of tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public byte getId() { return Tag.TAG_LIST; }

    @Override public ListTag copy() { ListTag copy = new ListTag(); list.forEach(t -> copy.list.add(t.copy())); return copy; }

    @Override public void write(DataOutput out) throws IOException {
        // Writes every entry under the first entry's type id without checking that the rest match,
        // unlike Minecraft's ListTag, which never writes mixed entries this way.
        out.writeByte(list.isEmpty() ? Tag.TAG_END : list.get(0).getId());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    @Override public void add(int index, Tag tag) { list.add(index, tag); }
    @Override public Tag remove(int index) { return list.remove(index); }

    /**
     * A negative index throws here, where Minecraft's ListTag gives empty.
     */
    public Optional<CompoundTag> getCompound(int index) { return index < size() && get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }
    public CompoundTag getCompoundOrEmpty(int index) { return getCompound(index).orElseGet(CompoundTag::new); }
    public Optional<String> getString(int index) { return index < size() && get(index) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty(); }
    public String getStringOr(int index, String fallback) { return getString(index).orElse(fallback); }
    public java.util.Optional<Integer> getInt(int index) { return index < size() && get(index) instanceof NumericTag n ? java.util.Optional.of(n.box().intValue()) : java.util.Optional.empty(); }

    public int getIntOr(int index, int fallback) { return index < size() && get(index) instanceof NumericTag n ? n.box().intValue() : fallback; }
    public Stream<CompoundTag> compoundStream() { return list.stream().flatMap(t -> t instanceof CompoundTag c ? Stream.of(c) : Stream.empty()); }
}
