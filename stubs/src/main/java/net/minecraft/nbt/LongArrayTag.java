// Stand-in for Minecraft's LongArrayTag: an NBT array of long values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsArray() { return data; }

    public int size() { return data.length; }

    @Override public byte getId() { return Tag.TAG_LONG_ARRAY; }

    @Override public Tag copy() { return new LongArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); for (long v : data) out.writeLong(v); }

    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    /**
     * Prints as a plain Java array rather than Minecraft's SNBT array text.
     */
    @Override public String toString() { return Arrays.toString(data); }
}
