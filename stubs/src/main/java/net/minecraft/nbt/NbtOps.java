// Stand-in for Minecraft's NbtOps: builds and reads NBT tags for codecs.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }
    /**
     * Keeps the number's width, where Minecraft's NbtOps.createNumeric always makes a DoubleTag.
     */
    @Override public Tag createNumeric(Number value) { return value instanceof Integer ? IntTag.valueOf(value.intValue()) : value instanceof Long ? LongTag.valueOf(value.longValue()) : value instanceof Float ? FloatTag.valueOf(value.floatValue()) : value instanceof Byte ? ByteTag.valueOf(value.byteValue()) : value instanceof Short ? ShortTag.valueOf(value.shortValue()) : DoubleTag.valueOf(value.doubleValue()); }
    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }
    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }
    @Override public Tag createShort(short value) { return ShortTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf((byte) (value ? 1 : 0)); }
    @Override public Tag createList(List<Tag> values) { ListTag list = new ListTag(); list.addAll(values); return list; }
    @Override public Tag createMap(Map<String, Tag> values) { CompoundTag tag = new CompoundTag(); values.forEach(tag::put); return tag; }

    @Override public DataResult<Number> getNumberValue(Tag input) { return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input); }
    @Override public DataResult<String> getStringValue(Tag input) { return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input); }
    /**
     * Only a ByteTag reads as a boolean here, where Minecraft's NbtOps accepts any numeric tag and
     * treats a nonzero byte value as true.
     */
    @Override public DataResult<Boolean> getBooleanValue(Tag input) { return input instanceof ByteTag b ? DataResult.success(b.value() != 0) : DataResult.error(() -> "Not a boolean: " + input); }
    @Override public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(List.copyOf(l));
        if (input instanceof IntArrayTag a) { var out = new java.util.ArrayList<Tag>(); for (int v : a.getAsArray()) out.add(IntTag.valueOf(v)); return DataResult.success(out); }
        if (input instanceof LongArrayTag a) { var out = new java.util.ArrayList<Tag>(); for (long v : a.getAsArray()) out.add(LongTag.valueOf(v)); return DataResult.success(out); }
        if (input instanceof ByteArrayTag a) { var out = new java.util.ArrayList<Tag>(); for (byte v : a.getAsArray()) out.add(ByteTag.valueOf(v)); return DataResult.success(out); }
        return DataResult.error(() -> "Not a list: " + input);
    }
    @Override public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a compound: " + input);
        Map<String, Tag> map = new LinkedHashMap<>();
        c.forEach(map::put);
        return DataResult.success(map);
    }
}
