/*
 * Before a recorded ruin's chunks are loaded, checks on a background thread that every chunk the
 * game needs to bring them to FULL is already saved on disk at a high enough status, so loading
 * them can't generate new terrain. After the check passes, it adds a ticket on each ruin chunk and
 * reports when all of them are loaded. The caller polls once per tick. A failed check or a
 * 60-second timeout makes the loader refuse until reset, which also releases the tickets. Statuses
 * are read straight from region files, parsing only three fields of each chunk's NBT.
 */
package hu.belnevik.aoa.portal;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.visitors.CollectFields;
import net.minecraft.nbt.visitors.FieldSelector;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkDependencies;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.storage.RegionFileVersion;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

final class AncientRuinExistingChunks implements AutoCloseable {
    static final DeferredRegister<TicketType> TYPES = DeferredRegister.create(Registries.TICKET_TYPE, "aoa3");
    /**
     * Ticket type used for every ticket this loader adds and removes.
     */
    static final RegistryObject<TicketType> TYPE =
            TYPES.register(
                    "ancient_ruin_material_upgrade",
                    () -> new TicketType(1801L, 2));
    /**
     * 32 MiB cap on both the decompressed bytes and the NBT accounting for one chunk.
     */
    private static final long NBT_LIMIT = 32L * 1024 * 1024;
    /**
     * 1200 server ticks, 60 seconds at 20 ticks per second, counted from the start of the disk
     * check.
     */
    private static final int TIMEOUT = 60 * 20;
    /**
     * Offsets relative to one ruin chunk, computed once when the class loads.
     */
    private static final Map<ChunkPos, ChunkStatus> FOOTPRINT = loadingFootprint();
    private final ServerLevel level;
    /**
     * One daemon thread, so checks run one at a time and never keep the JVM alive.
     */
    private final ExecutorService io =
            Executors.newSingleThreadExecutor(
                    Thread.ofPlatform()
                            .daemon(true)
                            .name("AoA existing ruin disk check")
                            .factory());
    private final Path region;
    /**
     * Null means no check has started for the current ruin.
     */
    private CompletableFuture<List<ChunkPos>> checking;
    /**
     * Chunks that currently carry this loader's ticket; release removes exactly these.
     */
    private final List<ChunkPos> held = new ArrayList<>();
    private boolean denied;
    private int began;
    String lastReason = "idle";

    AncientRuinExistingChunks(ServerLevel level) {
        this.level = level;
        region = DimensionType.getStorageFolder(level.dimension(),
                        level.getServer().getWorldPath(LevelResource.ROOT))
                .resolve("region");
    }

    // Relative chunk offsets and the minimum persisted status needed to load a chunk to FULL without generating anything.
    private static Map<ChunkPos, ChunkStatus> loadingFootprint() {
        // Every chunk in the 3x3 ring around a FULL chunk must reach the status the game assigns
        // at its Chebyshev distance, and that status pulls in its own dependency radius, with each
        // chunk keeping the highest status required of it.
        Map<ChunkPos, ChunkStatus> required = new HashMap<>();
        for (int z = -1; z <= 1; z++) {
            for (int x = -1; x <= 1; x++) {
                ChunkStatus status = ChunkLevel.getStatusAroundFullChunk(Math.max(Math.abs(x),
                        Math.abs(z)));
                ChunkDependencies dependencies = ChunkPyramid.LOADING_PYRAMID.getStepTo(status)
                        .accumulatedDependencies();
                int radius = dependencies.getRadius();
                // Limits the footprint to a known size instead of checking an unbounded area.
                if (radius > 16) throw new IllegalStateException("Unknown native FULL loading footprint");
                for (int dz = -radius; dz <= radius; dz++) for (int dx = -radius; dx <= radius; dx++)
                    required.merge(new ChunkPos(x + dx, z + dz),
                            dependencies.get(Math.max(Math.abs(dx), Math.abs(dz))), ChunkStatus::max);
                // Merging with max means a chunk needed at two statuses keeps the higher one.
                required.merge(new ChunkPos(x, z), status, ChunkStatus::max);
            }
        }
        required.merge(new ChunkPos(0, 0), ChunkStatus.FULL, ChunkStatus::max);
        return Map.copyOf(required);
    }

    boolean poll(BoundingBox bounds) {
        if (denied) return false;
        if (checking == null) {
            ArrayList<ChunkPos> owned = new ArrayList<>();
            for (int x = bounds.minX() >> 4; x <= bounds.maxX() >> 4; x++)
                for (int z = bounds.minZ() >> 4; z <= bounds.maxZ() >> 4; z++)
                    owned.add(new ChunkPos(x, z));
            // A ruin may span at most four chunks, such as a 2x2 block; a larger box means the
            // geometry is not what was recorded.
            if (owned.size() > 4) throw new IllegalStateException("Unknown original ruin footprint");
            // The first call only starts the check and returns false; later calls report its
            // progress.
            checking = CompletableFuture.supplyAsync(() -> verify(owned), io);
            began = level.getServer().getTickCount();
            lastReason = "checking-persisted-footprint";
            return false;
        }
        // The timeout covers both the disk check and the load, e.g. begun at tick 100 it fires at
        // tick 1301, and any tickets are released.
        if (level.getServer().getTickCount() - began > TIMEOUT) {
            denied = true;
            lastReason = "bounded-load-timeout";
            release();
            return false;
        }
        if (!checking.isDone()) return false;
        // An empty held list means tickets haven't been added yet, so they are added once after a
        // successful check.
        if (held.isEmpty()) {
            List<ChunkPos> owned;
            try {
                owned = checking.join();
            } catch (CompletionException exception) {
                denied = true;
                // The cause is the IOException from verify, or any other error thrown while
                // parsing.
                lastReason = "disk-preflight-rejected:" + exception.getCause().getMessage();
                return false;
            }
            for (ChunkPos position : owned) {
                held.add(position);
                // Radius 0 loads only the ruin chunk itself; the game loads the dependencies from
                // disk because verify found them saved.
                level.getChunkSource().addTicketAndLoadWithRadius(TYPE.get(), position, 0);
            }
            lastReason = "loading-recorded-ruin";
        }
        for (ChunkPos position : held)
            if (level.getChunkSource().getChunkNow(position.x(), position.z()) == null) return false;
        lastReason = "loaded";
        return true;
    }

    boolean refused() {
        return denied;
    }

    void reset() {
        // A check still running is not cancelled; its result is ignored, and the next check waits
        // behind it on the single thread.
        release();
        checking = null;
        denied = false;
        lastReason = "idle";
    }

    private void release() {
        for (ChunkPos position : held)
            level.getChunkSource().removeTicketWithRadius(TYPE.get(), position, 0);
        held.clear();
    }

    @Override
    public void close() {
        release();
        // shutdownNow interrupts the worker, which verify notices between chunks and reports as
        // "cancelled".
        io.shutdownNow();
    }

    private List<ChunkPos> verify(List<ChunkPos> owned) {
        try {
            Map<ChunkPos, ChunkStatus> required = new HashMap<>();
            // The relative footprint is moved to each ruin chunk, and overlapping needs keep the
            // higher status.
            for (ChunkPos center : owned)
                for (Map.Entry<ChunkPos, ChunkStatus> entry : FOOTPRINT.entrySet())
                    required.merge(new ChunkPos(center.x() + entry.getKey().x(), center.z() + entry.getKey().z()),
                            entry.getValue(), ChunkStatus::max);
            for (Map.Entry<ChunkPos, ChunkStatus> chunk : required.entrySet()) {
                if (Thread.currentThread().isInterrupted()) throw new IOException("cancelled");
                if (!persistedAtLeast(chunk.getKey(), chunk.getValue()))
                    throw new IOException("missing-or-below-" + chunk.getValue().getName()
                            + ":" + chunk.getKey().x() + "," + chunk.getKey().z());
            }
            return List.copyOf(owned);
        } catch (IOException exception) {
            // Wrapping in CompletionException makes join rethrow it with the IOException as its
            // cause.
            throw new CompletionException(exception);
        }
    }

    // Reads the chunk's header entry in the region file and parses only its status and position fields.
    private boolean persistedAtLeast(ChunkPos position, ChunkStatus required) throws IOException {
        // Region files hold 32x32 chunks, so chunk (-1, 33) is in r.-1.1.mca.
        Path file = region.resolve("r." + Math.floorDiv(position.x(), 32)
                + "." + Math.floorDiv(position.z(), 32) + ".mca");
        // A missing file or a symbolic link counts as not persisted.
        if (!Files.isRegularFile(file) || Files.isSymbolicLink(file)) return false;
        try (RandomAccessFile regionFile = new RandomAccessFile(file.toFile(), "r")) {
            // 8192 bytes is the header: a 4096-byte location table and a 4096-byte timestamp
            // table.
            if (regionFile.length() < 8192) return false;
            // Chunk (-1, 33) gives 31 + 1*32 = 63, so its location entry is read at byte 252.
            int index = Math.floorMod(position.x(), 32) + Math.floorMod(position.z(), 32) * 32;
            regionFile.seek(index * 4L);
            int location = regionFile.readInt();
            // The high 24 bits give the start sector and the low 8 bits the sector count; offset
            // below 2 would point into the header, and a count of 0 means the chunk was never
            // saved.
            int offset = location >>> 8;
            int sectors = location & 255;
            if (offset < 2 || sectors == 0 || (long) (offset + sectors) * 4096 > regionFile.length()) return false;
            regionFile.seek((long) offset * 4096);
            int length = regionFile.readInt();
            int compression = regionFile.readUnsignedByte() & 255;
            // length counts the compression byte, so below 2 means no payload; it must fit the
            // allocated sectors minus the 4-byte length field; bit 128 marks data stored in a
            // separate file, which is rejected.
            if (length < 2 || length > sectors * 4096 - 4 || (compression & 128) != 0) return false;
			// One less than length because the compression byte was already read.
			byte[] bytes = new byte[length - 1];
			regionFile.readFully(bytes);
			RegionFileVersion version = RegionFileVersion.fromId(compression);
			// Unknown and custom compression ids are rejected because their data can't be decoded
			// here.
			if (version == null || version == RegionFileVersion.VERSION_CUSTOM) return false;
			// The parser skips every other field, so sections and entities are never built.
			CollectFields fields = new CollectFields(
					new FieldSelector(StringTag.TYPE, "Status"),
					new FieldSelector(IntTag.TYPE, "xPos"),
					new FieldSelector(IntTag.TYPE, "zPos"));
            try (DataInputStream stream = new DataInputStream(ByteStreams.limit(
                    version.wrap(new ByteArrayInputStream(bytes)), NBT_LIMIT))) {
                NbtIo.parse(stream, fields, NbtAccounter.create(NBT_LIMIT));
            }
            if (!(fields.getResult() instanceof CompoundTag tag)) return false;
            String name = tag.getStringOr("Status", "");
            ChunkStatus status = ChunkStatus.byName(name);
            // The stored position must match, and the exact name comparison rejects a name that
            // byName resolves to a different status.
            return tag.getIntOr("xPos", Integer.MIN_VALUE) == position.x()
                    && tag.getIntOr("zPos", Integer.MIN_VALUE) == position.z()
                    && status != null && status.getName().equals(name) && status.isOrAfter(required);
        }
    }
}
