// Stand-in for Minecraft's Tag: one NBT value (number, string, array, list or compound).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;

    default Optional<String> asString() { return Optional.empty(); }

    default Optional<Number> asNumber() { return Optional.empty(); }

    default Optional<Long> asLong() { return asNumber().map(Number::longValue); }

    default Optional<Integer> asInt() { return asNumber().map(Number::intValue); }

    default Optional<CompoundTag> asCompound() { return Optional.empty(); }

    /** Reads a payload of the given type (the type byte and name are read by the caller). */
    static Tag read(byte id, DataInput in, int depth) throws IOException {
        // Depth is capped, but no byte quota is counted, so an array length read from the input
        // sizes the allocation directly, where Minecraft counts bytes through NbtAccounter.
        if (depth > 512) throw new IOException("NBT too deep");
        return switch (id) {
            case TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_LONG -> LongTag.valueOf(in.readLong());
            case TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_BYTE_ARRAY -> { byte[] a = new byte[in.readInt()]; in.readFully(a); yield new ByteArrayTag(a); }
            case TAG_INT_ARRAY -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); yield new IntArrayTag(a); }
            case TAG_LONG_ARRAY -> { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); yield new LongArrayTag(a); }
            case TAG_LIST -> { byte type = in.readByte(); int n = in.readInt(); ListTag list = new ListTag(); for (int i = 0; i < n; i++) list.add(read(type, in, depth + 1)); yield list; }
            case TAG_COMPOUND -> { CompoundTag tag = new CompoundTag(); for (byte type; (type = in.readByte()) != TAG_END;) { String key = in.readUTF(); tag.put(key, read(type, in, depth + 1)); } yield tag; }
            default -> throw new IOException("Unknown NBT type " + id);
        };
    }
}
