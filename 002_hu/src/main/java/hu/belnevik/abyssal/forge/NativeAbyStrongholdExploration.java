/*
 * Keeps a per-server saved index of stronghold starts in the wasteland dimension: recorded
 * powerstone sites, explored starts and rejected starts, all keyed by packed start chunk keys.
 * World generation calls record, so its events go into a per-server concurrent queue instead of
 * touching the saved data. drain moves queued events into the Store and marks it dirty; it runs
 * after each server tick, on stopping, on level saves made on the server thread, and at the start
 * of every query. nearest and nearestKnownStart walk the seed's ring coordinates and return the
 * closest start that is not rejected. markExplored flags a start once its recorded powerstone is
 * gone.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** Persistent stronghold identities, mutated only on the server thread. */
final class NativeAbyStrongholdExploration {
    /**
     * Serialized pairing of a start key with one powerstone position; it exists only as the list
     * element form of Store.sites inside the codec.
     */
    private record Site(long start, BlockPos powerstone) {
        static final Codec<Site> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("start").forGetter(Site::start),
                BlockPos.CODEC.fieldOf("powerstone").forGetter(Site::powerstone)).apply(i, Site::new));
    }

    /**
     * Linked collections keep insertion order, so the saved lists come out in a stable order.
     * Every access goes through store(), which insists on the server thread.
     */
    static final class Store extends SavedData {
        /**
         * Maps a powerstone position to its start key; several positions may share one start, and
         * a later put for the same position replaces the earlier start.
         */
        final Map<BlockPos, Long> sites = new LinkedHashMap<>();
        final Set<Long> explored = new LinkedHashSet<>();
        final Set<Long> rejected = new LinkedHashSet<>();
        /**
         * Each field is optional with an empty default, so data missing a key loads that
         * collection as empty rather than failing.
         */
        static final Codec<Store> CODEC = RecordCodecBuilder.create(i -> i.group(
                Site.CODEC.listOf().optionalFieldOf("sites", List.of()).forGetter(s -> s.sites.entrySet().stream()
                        .map(e -> new Site(e.getValue(), e.getKey())).toList()),
                Codec.LONG.listOf().optionalFieldOf("explored", List.of()).forGetter(s -> List.copyOf(s.explored)),
                Codec.LONG.listOf().optionalFieldOf("rejected", List.of()).forGetter(s -> List.copyOf(s.rejected)))
                .apply(i, (sites, explored, rejected) -> new Store(sites, explored, rejected)));

        Store() { }
        /**
         * If the saved list holds the same powerstone position twice, the later entry wins.
         */
        private Store(List<Site> sites, List<Long> explored, List<Long> rejected) {
            sites.forEach(s -> this.sites.put(s.powerstone(), s.start()));
            this.explored.addAll(explored);
            this.rejected.addAll(rejected);
        }
    }

    /**
     * Store::new supplies an empty store when nothing has been saved under this id yet.
     */
    private static final SavedDataType<Store> TYPE = new SavedDataType<>(
            Identifier.parse("abyssalcraft:aby_stronghold_exploration"), Store::new, Store.CODEC, null);
    /**
     * stone is null only for rejections, because record drops non-rejected events without a
     * powerstone.
     */
    private record Event(long start, BlockPos stone, boolean rejected) { }
    /**
     * Keyed by server so each server drains only its own events; the entry is dropped when that
     * server stops.
     */
    private static final ConcurrentHashMap<MinecraftServer, ConcurrentLinkedQueue<Event>> PENDING = new ConcurrentHashMap<>();

    static void register() {
        TickEvent.ServerTickEvent.Post.BUS.addListener(e -> drain(e.server()));
        ServerStoppingEvent.BUS.addListener(e -> drain(e.getServer()));
        LevelEvent.Save.BUS.addListener(e -> {
            // Saves may run off the server thread, where store() would throw, so draining happens
            // here only on the server thread.
            if (e.getLevel() instanceof ServerLevel level && level.getServer().isSameThread()) {
                drain(level.getServer());
            }
        });
        // Any event still queued at this point is discarded; the stopping listener has already
        // drained once before this.
        ServerStoppedEvent.BUS.addListener(e -> PENDING.remove(e.getServer()));
    }

    /**
     * The Store lives in the server's data storage, so every level passed here yields the same
     * instance.
     */
    static Store store(ServerLevel level) {
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Stronghold index accessed off server thread");
        }
        return level.getServer().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Queues a placed site or a rejection; both are applied by the next drain on the server thread. */
    static void record(WorldGenLevel level, long start, BlockPos powerstone, boolean rejected) {
        // A placement is queued only if the powerstone's chunk is present and the block there
        // really is powerstone; rejections are always queued. The shift turns a block coordinate
        // into a chunk coordinate, e.g. x = -17 gives chunk -2.
        if (!rejected && (powerstone == null || !level.hasChunk(powerstone.getX() >> 4, powerstone.getZ() >> 4)
                || !level.getBlockState(powerstone).is(NativeAsorahModule.POWERSTONE.get()))) {
            return;
        }
        // An immutable copy is queued because the caller's position may be mutable and reused.
        PENDING.computeIfAbsent(level.getLevel().getServer(), s -> new ConcurrentLinkedQueue<>())
                .add(new Event(start, powerstone == null ? null : powerstone.immutable(), rejected));
    }

    /**
     * Events are applied in queue order. A site clears an earlier rejection of its start, but a
     * rejection arriving after a site leaves the site in place while still marking the start
     * rejected. If the wasteland is not loaded, events stay queued.
     */
    static void drain(MinecraftServer server) {
        ServerLevel wasteland = server.getLevel(NativeWasteland.DIMENSION);
        ConcurrentLinkedQueue<Event> queue = PENDING.get(server);
        if (wasteland == null || queue == null || queue.isEmpty()) {
            return;
        }
        Store store = store(wasteland);
        for (Event event; (event = queue.poll()) != null;) {
            if (event.rejected) {
                store.rejected.add(event.start);
            } else {
                store.sites.put(event.stone, event.start);
                store.rejected.remove(event.start);
            }
            store.setDirty();
        }
    }

    /**
     * Unloaded start chunks are assumed to hold a stronghold; loaded ones must carry a valid
     * start. The result is the start chunk's centre at y 32, e.g. ring coordinate (3, -2) gives
     * (56, 32, -24). Ties keep the earlier coordinate in ring order.
     */
    static BlockPos nearest(ServerLevel level, BlockPos reference, boolean unexploredOnly) {
        if (!level.dimension().equals(NativeWasteland.DIMENSION)) {
            return null;
        }
        drain(level.getServer());
        Store store = store(level);
        BlockPos best = null;
        double bestSquared = Double.POSITIVE_INFINITY;
        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(Identifier.parse("abyssalcraft:aby_stronghold"));
        if (structure == null) {
            return null;
        }
        for (NativeAbyssalStrongholdRings.Coord coordinate : NativeAbyssalStrongholdRings.coordinates(level.getSeed())) {
            long start = ChunkPos.pack(coordinate.x(), coordinate.z());
            // && binds tighter than ||, so explored starts are skipped only when unexploredOnly is
            // set.
            if (store.rejected.contains(start) || unexploredOnly && store.explored.contains(start)) {
                continue;
            }
            // getChunkNow never loads a chunk; null means it is not currently loaded.
            LevelChunk chunk = level.getChunkSource().getChunkNow(coordinate.x(), coordinate.z());
            if (chunk != null) {
                StructureStart existing = chunk.getStartForStructure(structure);
                if (existing == null || !existing.isValid()) {
                    continue;
                }
            }
            BlockPos candidate = new BlockPos((coordinate.x() << 4) + 8, 32, (coordinate.z() << 4) + 8);
            double squared = candidate.distSqr(reference);
            if (squared < bestSquared) {
                bestSquared = squared;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Marks a start explored only after its powerstone has been removed from the exact recorded
     * position. Nothing happens if the position was never recorded or its chunk is not loaded.
     */
    static void markExplored(ServerLevel level, BlockPos pos) {
        if (!level.dimension().equals(NativeWasteland.DIMENSION)
                || level.getBlockState(pos).is(NativeAsorahModule.POWERSTONE.get())) {
            return;
        }
        drain(level.getServer());
        Store store = store(level);
        Long start = store.sites.get(pos);
        if (start == null) {
            return;
        }
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) {
            return;
        }
        // The start counts only if the chunk holding the position has a reference to, or the start
        // of, a NativeAbyStronghold with this very start key, tying the recorded site to that
        // stronghold.
        boolean authoritativeFoot = chunk.getAllReferences().entrySet().stream()
                .anyMatch(entry -> entry.getKey() instanceof NativeAbyStronghold && entry.getValue().contains(start))
                || chunk.getAllStarts().values().stream()
                .anyMatch(found -> found.getStructure() instanceof NativeAbyStronghold
                        && ChunkPos.pack(found.getChunkPos().x(), found.getChunkPos().z()) == start);
        if (authoritativeFoot) {
            store.explored.add(start);
            store.setDirty();
        }
    }

    /** Nearest valid generated start in an already loaded chunk; recorded powerstone sites are not consulted. */
    static BlockPos nearestKnownStart(ServerLevel level, BlockPos reference, boolean unexploredOnly) {
        if (!level.dimension().equals(NativeWasteland.DIMENSION)) {
            return null;
        }
        drain(level.getServer());
        Store store = store(level);
        BlockPos best = null;
        double bestSquared = Double.POSITIVE_INFINITY;
        Structure structure = level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(Identifier.parse("abyssalcraft:aby_stronghold"));
        if (structure == null) {
            return null;
        }
        // Unlike nearest, unloaded start chunks are skipped here, and the result is the first
        // piece's locator position rather than the chunk centre.
        for (NativeAbyssalStrongholdRings.Coord coordinate : NativeAbyssalStrongholdRings.coordinates(level.getSeed())) {
            long start = ChunkPos.pack(coordinate.x(), coordinate.z());
            if (store.rejected.contains(start) || unexploredOnly && store.explored.contains(start)) {
                continue;
            }
            LevelChunk chunk = level.getChunkSource().getChunkNow(coordinate.x(), coordinate.z());
            if (chunk == null) {
                continue;
            }
            StructureStart existing = chunk.getStartForStructure(structure);
            // Starts with no pieces are skipped because getFirst would throw on an empty list.
            if (existing == null || !existing.isValid() || existing.getPieces().isEmpty()) {
                continue;
            }
            BlockPos candidate = existing.getPieces().getFirst().getLocatorPosition();
            double squared = candidate.distSqr(reference);
            if (squared < bestSquared) {
                best = candidate;
                bestSquared = squared;
            }
        }
        return best;
    }
}
