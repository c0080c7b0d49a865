// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    /**
     * Builds a new tag on every call, where Minecraft's ByteTag.valueOf hands out cached
     * instances.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public byte value() { return value; }

    @Override public Number box() { return value; }

    @Override public byte getId() { return Tag.TAG_BYTE; }

    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
