// Stand-in for Minecraft's IntTag: an NBT int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    public static final TagType<IntTag> TYPE = new TagType<>(Tag.TAG_INT);

    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * Builds a new tag on every call, where Minecraft's IntTag caches small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    public int value() { return value; }

    @Override public Number box() { return value; }

    @Override public byte getId() { return Tag.TAG_INT; }

    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
