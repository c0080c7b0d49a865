// Stand-in for Minecraft's LongTag: an NBT long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * Builds a new tag on every call, where Minecraft's LongTag caches small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    public long value() { return value; }

    @Override public Number box() { return value; }

    @Override public byte getId() { return Tag.TAG_LONG; }

    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
}
