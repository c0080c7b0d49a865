// Stand-in for Minecraft's NbtIo: reads and writes named root compounds, plain or gzipped.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) { return readCompressed(in, accounter); }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file)) { writeCompressed(tag, out); }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.flush();
        data.close();
    }

    public static CompoundTag read(DataInput in) throws IOException { return read(in, NbtAccounter.unlimitedHeap()); }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (!(parse(in, accounter) instanceof CompoundTag tag)) throw new IOException("Root tag must be a compound");
        return tag;
    }

    /** Reads one named root tag of any type. */
    public static Tag parse(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        // An end-type root gives an empty compound here, where Minecraft's NbtIo rejects it as a
        // root that must be a compound.
        if (type == Tag.TAG_END) return new CompoundTag();
        in.readUTF();
        // The accounter is ignored, so only the depth limit in Tag.read applies and no byte quota
        // is enforced as in Minecraft's NbtIo.
        return Tag.read(type, in, 0);
    }

    /** Reads one named root tag and hands it to the visitor. */
    public static void parse(DataInput in, StreamTagVisitor visitor, NbtAccounter accounter) throws IOException {
        visitor.visitRoot(parse(in, accounter));
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }
}
