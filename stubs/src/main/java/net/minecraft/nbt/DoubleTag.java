// Stand-in for Minecraft's DoubleTag: an NBT double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    /**
     * Always a new tag; Minecraft shares one instance for zero.
     */
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    public double value() { return value; }

    @Override public Number box() { return value; }

    @Override public byte getId() { return Tag.TAG_DOUBLE; }

    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
}
