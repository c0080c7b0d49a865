// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with the game's var-int, string, boolean
// and number encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

/**
 * Wraps a ByteBuf instead of extending it as Minecraft's does, so only the methods written here
 * are available.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() { return source; }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalArgumentException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }

    /**
     * Writes text of any length, where Minecraft's one-argument writeUtf refuses text over 32767
     * characters.
     */
    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /**
     * No cap beyond the readable bytes, where Minecraft's no-argument readUtf allows at most 32767
     * characters.
     */
    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > source.readableBytes()) throw new IllegalArgumentException("Bad string length " + length);
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Writes a string of at most maxLength chars; longer text is refused. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        return writeUtf(text);
    }

    /** Reads a string of at most maxLength chars (at most 3 bytes a char on the wire); longer is refused. */
    public String readUtf(int maxLength) {
        int length = readVarInt();
        // Bad lengths give IllegalArgumentException here, where Minecraft throws DecoderException.
        if (length < 0 || length > maxLength * 3 || length > source.readableBytes()) throw new IllegalArgumentException("Bad string length " + length);
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & -128L) != 0L) {
            source.writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new IllegalArgumentException("VarLong too big");
        } while ((b & 128) != 0);
        return value;
    }

    public int writerIndex() { return source.writerIndex(); }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeFloat(float value) { source.writeFloat(value); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeByte(int value) { source.writeByte(value); return this; }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public byte readByte() { return source.readByte(); }
    public int readableBytes() { return source.readableBytes(); }
    public boolean isReadable() { return source.isReadable(); }
    public boolean release() { return source.release(); }

    /** Writes a compound in network form (type byte, then the tag). */
    public static void writeNbt(io.netty.buffer.ByteBuf buffer, net.minecraft.nbt.Tag tag) {
        // Null and non-compound tags are refused, where Minecraft writes any tag and writes null
        // as an end tag.
        if (!(tag instanceof net.minecraft.nbt.CompoundTag compound)) throw new io.netty.handler.codec.EncoderException("Network NBT must be a compound");
        try {
            net.minecraft.nbt.NbtIo.write(compound, new io.netty.buffer.ByteBufOutputStream(buffer));
        } catch (java.io.IOException e) {
            throw new io.netty.handler.codec.EncoderException(e);
        }
    }

    /** Reads a network compound, refusing one over the 2 MiB read quota. */
    public static net.minecraft.nbt.CompoundTag readNbt(io.netty.buffer.ByteBuf buffer) {
        return readNbt(buffer, net.minecraft.nbt.NbtAccounter.create(2097152L));
    }

    public static net.minecraft.nbt.CompoundTag readNbt(io.netty.buffer.ByteBuf buffer, net.minecraft.nbt.NbtAccounter accounter) {
        int start = buffer.readerIndex();
        try {
            net.minecraft.nbt.CompoundTag tag = net.minecraft.nbt.NbtIo.read(new io.netty.buffer.ByteBufInputStream(buffer), accounter);
            if (buffer.readerIndex() - start > accounter.quota()) {
                throw new io.netty.handler.codec.DecoderException("Tried to read NBT tag that was too big; tried to allocate: " + (buffer.readerIndex() - start) + " bytes where max allowed: " + accounter.quota());
            }
            return tag;
        } catch (java.io.IOException e) {
            throw new io.netty.handler.codec.DecoderException(e);
        }
    }

    public FriendlyByteBuf writeNbt(net.minecraft.nbt.Tag tag) {
        try {
            // The tag is nested under key "v" in a compound, a layout Minecraft does not use, so
            // only this stub's readNbt reads it back.
            net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
            root.put("v", tag);
            net.minecraft.nbt.NbtIo.write(root, new io.netty.buffer.ByteBufOutputStream(source));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return this;
    }

    public net.minecraft.nbt.Tag readNbt() {
        try {
            return net.minecraft.nbt.NbtIo.read(new io.netty.buffer.ByteBufInputStream(source)).get("v");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    public FriendlyByteBuf writeVarIntArray(int[] values) { writeVarInt(values.length); for (int value : values) writeVarInt(value); return this; }
    public int[] readVarIntArray(int maxLength) {
        int length = readVarInt();
        if (length > maxLength) throw new IllegalArgumentException("VarIntArray with size " + length + " is bigger than allowed " + maxLength);
        int[] values = new int[length];
        for (int i = 0; i < length; i++) values[i] = readVarInt();
        return values;
    }

    public FriendlyByteBuf writeUUID(java.util.UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public java.util.UUID readUUID() { return new java.util.UUID(readLong(), readLong()); }
}
