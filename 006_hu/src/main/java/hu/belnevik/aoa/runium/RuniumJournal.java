/*
 * Stores one byte per chunk in region files of 32 by 32 chunks, so each chunk can be claimed only
 * once for a given seed. consume locks the region file, creates or validates its header, then
 * flips the chunk's byte from 0 to 1, reporting whether this call did the flip.
 */
package hu.belnevik.aoa.runium;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** One durable journal byte per chunk records the seed-specific decision before world mutation. */
final class RuniumJournal {
    private static final int MAGIC = 0x52554E31;
    private static final int REGION_WIDTH = 32;
    /**
     * Header holds an int magic, the long seed and the int region x and z: 4 + 8 + 4 + 4 bytes.
     */
    private static final int HEADER_BYTES = 20;
    private static final int REGION_BYTES = HEADER_BYTES + REGION_WIDTH * REGION_WIDTH;

    static boolean consume(Path directory, long seed, int chunkX, int chunkZ) throws IOException {
        int regionX = Math.floorDiv(chunkX, REGION_WIDTH);
        int regionZ = Math.floorDiv(chunkZ, REGION_WIDTH);
        // For chunk (-1, 33), the region is (-1, 1) and the byte sits at 20 + 31 + 32 * 1 = 83 in
        // r.-1.1.runium.
        int index = HEADER_BYTES + Math.floorMod(chunkX, REGION_WIDTH)
                + REGION_WIDTH * Math.floorMod(chunkZ, REGION_WIDTH);
        Files.createDirectories(directory);
        Path path = directory.resolve("r." + regionX + "." + regionZ + ".runium");
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.CREATE,
                StandardOpenOption.READ, StandardOpenOption.WRITE);
             FileLock ignored = channel.lock()) {
            // A new file receives the whole zeroed region buffer with the header filled in, so
            // every chunk byte starts at 0; any other length is rejected below.
            if (channel.size() == 0) {
                ByteBuffer header = ByteBuffer.allocate(REGION_BYTES);
                header.putInt(MAGIC).putLong(seed).putInt(regionX).putInt(regionZ).position(0);
                writeFully(channel, header, 0);
            }
            if (channel.size() != REGION_BYTES) {
                throw new IOException("Invalid Runium journal length: " + path);
            }
            ByteBuffer header = ByteBuffer.allocate(HEADER_BYTES);
            readFully(channel, header, 0);
            if (header.getInt() != MAGIC || header.getLong() != seed
                    || header.getInt() != regionX || header.getInt() != regionZ) {
                throw new IOException("Runium journal world, region or revision mismatch: " + path);
            }

            ByteBuffer state = ByteBuffer.allocate(1);
            readFully(channel, state, index);
            // A nonzero byte means the chunk was already claimed, so false is returned without
            // writing.
            if (state.get() != 0) return false;
            state.clear().put((byte) 1).flip();
            writeFully(channel, state, index);
            // Forced to disk before true is returned, so the claim outlasts a crash that follows
            // the world change.
            channel.force(true);
            return true;
        }
    }

    /**
     * Loops because a positional read may fill only part of the buffer; a read returning 0 or end
     * of stream fails, and the buffer is flipped for the caller.
     */
    private static void readFully(FileChannel channel, ByteBuffer buffer, long position) throws IOException {
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position + buffer.position());
            if (read <= 0) throw new EOFException("Incomplete Runium journal read");
        }
        buffer.flip();
    }

    private static void writeFully(FileChannel channel, ByteBuffer buffer, long position) throws IOException {
        while (buffer.hasRemaining()) {
            int written = channel.write(buffer, position + buffer.position());
            if (written <= 0) throw new IOException("Incomplete Runium journal write");
        }
    }

    private RuniumJournal() {
    }
}
