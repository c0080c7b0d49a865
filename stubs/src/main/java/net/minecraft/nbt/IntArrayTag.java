// Stand-in for Minecraft's IntArrayTag: an NBT array of int values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsArray() { return data; }

    public int size() { return data.length; }

    @Override public byte getId() { return Tag.TAG_INT_ARRAY; }

    @Override public Tag copy() { return new IntArrayTag(data.clone()); }

    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); for (int v : data) out.writeInt(v); }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }

    /**
     * Prints as a plain Java array rather than Minecraft's SNBT array text.
     */
    @Override public String toString() { return Arrays.toString(data); }
}
