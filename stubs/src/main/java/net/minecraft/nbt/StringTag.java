// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record StringTag(String value) implements Tag {
    public static final TagType<StringTag> TYPE = new TagType<>(Tag.TAG_STRING);

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public byte getId() { return Tag.TAG_STRING; }

    @Override public Tag copy() { return this; }

    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override public Optional<String> asString() { return Optional.of(value); }

    /**
     * Adds quotes without escaping, unlike Minecraft's SNBT printing of strings.
     */
    @Override public String toString() { return '"' + value + '"'; }
}
