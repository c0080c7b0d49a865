// Stand-in for Minecraft's ShortTag: an NBT short.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * Builds a new tag on every call, where Minecraft's ShortTag caches small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    public short value() { return value; }

    @Override public Number box() { return value; }

    @Override public byte getId() { return Tag.TAG_SHORT; }

    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
}
