/*
 * Marks overworld proto chunks that began from nothing with no stored copy on disk, then the full
 * chunks they become, so that witnessed can report a loaded chunk as freshly generated. born marks
 * such a proto and starts its lineage in FreshOriginContinuations. resume marks again a proto
 * rebuilt from a partial save once that class confirms it. transfer moves the mark to the finished
 * LevelChunk, and unload drops it. Both maps are guarded by the PROTO monitor, which born, resume
 * and transfer hold while calling into FreshOriginContinuations.
 */
package hu.belnevik.aoa.runium;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

public final class FreshRuniumOrigin {
    /**
     * When a map holds this many entries, new chunks are not marked; nothing is evicted.
     */
    private static final int CAP = 8192;
    private static final WeakHashMap<ChunkAccess, Boolean> PROTO =
        new WeakHashMap<>();
    private static final WeakHashMap<LevelChunk, Boolean> FULL =
        new WeakHashMap<>();

    /**
     * Only an exact ProtoChunk with persisted status EMPTY, for which absent finds nothing stored,
     * is marked.
     */
    public static void born(ServerLevel level, ChunkAccess proto) {
        if (level.dimension() != Level.OVERWORLD
            || !level.getServer().isSameThread()
            || proto.getClass() != ProtoChunk.class) {
            return;
        }
        if (proto.getPersistedStatus() != ChunkStatus.EMPTY
            || !absent(level, proto.getPos())) {
            return;
        }
        synchronized (PROTO) {
            if (PROTO.size() >= CAP) {
                return;
            }
            PROTO.put(proto, Boolean.TRUE);
            FreshOriginContinuations.born(level, proto);
        }
    }

    /**
     * The proto's persisted status must equal the parsed data's status, and
     * FreshOriginContinuations.resume must tie the proto to a committed lineage.
     */
    public static void resume(
        ServerLevel level,
        ChunkPos pos,
        SerializableChunkData data,
        ChunkAccess proto
    ) {
        if (level.dimension() != Level.OVERWORLD
            || !level.getServer().isSameThread()
            || proto.getClass() != ProtoChunk.class
            || !pos.equals(proto.getPos())
            || proto.getPersistedStatus() != data.chunkStatus()) {
            return;
        }
        synchronized (PROTO) {
            if (PROTO.size() >= CAP
                || !FreshOriginContinuations.resume(level, pos, data, proto)) {
                return;
            }
            PROTO.put(proto, Boolean.TRUE);
        }
    }

    /**
     * Only a finished LevelChunk replacing a chunk at the same position counts. The full chunk is
     * marked only if the previous proto was, but continuation state for the position is closed in
     * either case.
     */
    public static void transfer(
        ChunkAccess previous,
        ChunkAccess replacement,
        boolean finished
    ) {
        if (!finished
            || !(replacement instanceof LevelChunk full)
            || !previous.getPos().equals(replacement.getPos())) {
            return;
        }
        synchronized (PROTO) {
            if (PROTO.remove(previous) != null && FULL.size() < CAP) {
                FULL.put(full, Boolean.TRUE);
            }
            FreshOriginContinuations.finishedProto(previous);
            FreshOriginContinuations.full(full);
        }
    }

    public static boolean witnessed(ServerLevel level, LevelChunk chunk) {
        if (chunk.getLevel() != level
            || level.dimension() != Level.OVERWORLD
            || !level.getServer().isSameThread()) {
            return false;
        }
        synchronized (PROTO) {
            return FULL.containsKey(chunk);
        }
    }

    public static boolean witnessedProto(ChunkAccess chunk) {
        synchronized (PROTO) {
            return PROTO.containsKey(chunk);
        }
    }

    /**
     * Scans all of FULL, comparing the level by identity and the position by value.
     */
    public static boolean hasFullWitness(ServerLevel level, ChunkPos pos) {
        if (level.dimension() != Level.OVERWORLD
            || !level.getServer().isSameThread()) {
            return false;
        }
        synchronized (PROTO) {
            for (LevelChunk chunk : FULL.keySet()) {
                if (chunk.getLevel() == level && chunk.getPos().equals(pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void unload(LevelChunk chunk) {
        synchronized (PROTO) {
            FULL.remove(chunk);
        }
    }

    /**
     * A chunk counts as absent only if no .mcc file exists for it and its region file is missing
     * or has zero in both header entries for it; any other state or any error returns false. For
     * example, chunk (-1, 33) lies in r.-1.1.mca at location offset 4 × (31 + 32 × 1) = 252, with
     * its timestamp at 4348.
     */
    private static boolean absent(ServerLevel level, ChunkPos pos) {
        Path world = level.getServer().getWorldPath(LevelResource.ROOT);
        Path region = DimensionType.getStorageFolder(level.dimension(), world)
            .resolve("region");
        Path anvil = region.resolve(
            "r." + pos.getRegionX() + "." + pos.getRegionZ() + ".mca"
        );
        Path lonely = region.resolve("c." + pos.x() + "." + pos.z() + ".mcc");
        try {
            // notExists is false both when the file exists and when its existence can't be
            // determined, so either case rejects.
            if (!Files.notExists(lonely, LinkOption.NOFOLLOW_LINKS)) {
                return false;
            }
            if (Files.notExists(anvil, LinkOption.NOFOLLOW_LINKS)) {
                return true;
            }
            if (!Files.isRegularFile(anvil, LinkOption.NOFOLLOW_LINKS)) {
                return false;
            }
            try (FileChannel channel = FileChannel.open(
                anvil,
                StandardOpenOption.READ,
                LinkOption.NOFOLLOW_LINKS
            )) {
                // A file shorter than the two 4096-byte header tables is rejected.
                if (channel.size() < 8192L) {
                    return false;
                }
                long index = 4L * (
                    Math.floorMod(pos.x(), 32)
                        + 32 * Math.floorMod(pos.z(), 32)
                );
                return zero(channel, index) && zero(channel, index + 4096L);
            }
        } catch (IOException | RuntimeException rejected) {
            return false;
        }
    }

    /**
     * Returns false at end of file; the int is zero exactly when all four bytes are zero.
     */
    private static boolean zero(FileChannel channel, long offset)
        throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) <= 0) {
                return false;
            }
        }
        return buffer.getInt(0) == 0;
    }

    private FreshRuniumOrigin() {
    }
}
