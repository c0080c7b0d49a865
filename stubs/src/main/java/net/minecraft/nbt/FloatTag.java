// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /**
     * Always a new tag; Minecraft shares one instance for zero.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    public float value() { return value; }

    @Override public Number box() { return value; }

    @Override public byte getId() { return Tag.TAG_FLOAT; }

    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
}
