/*
 * Runs Crystevia decoration during chunk population and turns each planned plant, waterfall, ore
 * vein or structure into one all-or-nothing batch of block writes plus entities. place() hands a
 * Placement to CrysteviaDecoration.generate; Placement checks every target, then asks the bound
 * Admission whether to write now, retain the batch for a later paste, or drop it. Retained batches
 * come back through replay on the server thread, which checks the live states again through a
 * FinalPhaseGuard before writing. Both paths read the static bindings, which bind must set exactly
 * once before either runs, and both tally every outcome in COUNTS.
 */
package hu.belnevik.aoa.crystevia;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.deeplands.DeeplandsOreGeometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Streams the original Crystevia population through one exact, bounded final-paste gate. */
public final class CrysteviaWorldFeature implements Feature {
    /**
     * The feature has no configuration, so every decode yields a new instance with no fields.
     */
    public static final MapCodec<CrysteviaWorldFeature> CODEC = MapCodec.unit(CrysteviaWorldFeature::new);

    /**
     * Read by commit: ACCEPT writes at once, the two waiting values try Admission.retain, and any
     * other value is counted as rejected_authority and dropped.
     */
    public enum Decision { ACCEPT, DEFER_AUTHORED_STRUCTURE, WAIT_FOR_CATALOGUE, REJECT }

    /**
     * commit picks AUTHORED_STRUCTURE when the batch kind is in AUTHORED and TERRAIN otherwise;
     * the value is then passed to Admission and FinalPhaseGuard.
     */
    public enum Purpose { TERRAIN, AUTHORED_STRUCTURE }

    /**
     * Both callers throw unless the returned entity belongs to the level passed in and its
     * registry key equals the actor's entity id.
     */
    public interface ActorFactory {
        Entity create(ServerLevel level, BlockPos worldPosition, float yaw);
    }

    /** Admission/queue boundary for selected Crystevia units. */
    public interface Admission {
        /**
         * place calls this once per population call, before any decoration is generated, with the
         * position it was given.
         */
        void observeNaturalChunk(WorldGenLevel level, BlockPos chunkOrigin);

        /**
         * Consulted once for each non-empty batch, after every target has passed the writability
         * and block checks.
         */
        Decision inspect(WorldGenLevel level, BoundingBox bounds, Purpose purpose);

        /** Returns true when the batch has been retained for a later final paste. */
        boolean retain(WorldGenLevel level, SelectedBatch batch);

        /**
         * Called only after a direct write of an AUTHORED_STRUCTURE batch; terrain batches and
         * replayed batches never reach it.
         */
        void committedStructure(WorldGenLevel level, SelectedBatch batch);

    }

    /** One exact final-paste transaction whose state equality is validated again on the server thread. */
    public record SelectedBatch(BlockPos origin, String kind, Purpose purpose,
        Map<BlockPos, BlockState> writes, List<CrysteviaPlans.Actor> actors) {
        /**
         * Writes are copied into a LinkedHashMap, so replay writes blocks in the same order commit
         * collected them, and the copy cannot be changed afterwards.
         */
        public SelectedBatch {
            origin = origin.immutable();
            writes = Collections.unmodifiableMap(new LinkedHashMap<>(writes));
            actors = List.copyOf(actors);
        }

        public BoundingBox bounds() {
            // Throws on an empty write map; commit returns before it builds a batch with no
            // writes, and replay tests for emptiness before calling this.
            return BoundingBox.encapsulatingPositions(writes.keySet()).orElseThrow();
        }
    }

    /** Server-side checks consulted by the final paste before and after it mutates the level. */
    public interface FinalPhaseGuard {
        /**
         * replay calls this for every target before reading its state and again just before
         * writing.
         */
        boolean canWrite(ServerLevel level, BlockPos target);

        /** True when this live block is natural terrain that may be overwritten. */
        boolean natural(BlockState current);

        /**
         * admit runs once after every target passes; complete runs only after all blocks are
         * written and all entities are added.
         */
        boolean admit(ServerLevel level, BoundingBox bounds, Purpose purpose);

        void complete(ServerLevel level, BoundingBox bounds, Purpose purpose);
    }

    public record Bindings(Map<String, BlockState> palette, Map<String, ActorFactory> actors,
            Runnable requireDependencies, Admission admission) {
        /**
         * Map.copyOf rejects null keys and values, so every palette and actor entry must be
         * non-null.
         */
        public Bindings {
            palette = Map.copyOf(palette);
            actors = Map.copyOf(actors);
            Objects.requireNonNull(requireDependencies);
            Objects.requireNonNull(admission);
        }
    }

    /**
     * Written once by bind; while it is null, place throws and replay fails with a
     * NullPointerException.
     */
    private static volatile Bindings bindings;
    /**
     * bind sets this before bindings, so a thread that reads non-null bindings through the
     * volatile field also sees the matching settings.
     */
    private static volatile CrysteviaDecoration.Settings settings = CrysteviaDecoration.Settings.originalDefaults();
    /**
     * Keys are outcome names such as committed_<kind> or rejected_stale; LongAdder lets
     * world-generation threads increment without locking.
     */
    public static final ConcurrentHashMap<String, LongAdder> COUNTS = new ConcurrentHashMap<>();

    /**
     * Compared exactly, case included, with the kind string given to commit; for structures that
     * kind is the selected plan's name.
     */
    private static final Set<String> AUTHORED = Set.of(
        "CrystalExtensionStation", "CrystalLottoOverlook", "CrystalTradingPost", "PowerStation",
        "BlueCrystalTransferHut", "GreenCrystalTransferHut", "PurpleCrystalTransferHut",
        "RedCrystalTransferHut", "WhiteCrystalTransferHut", "YellowCrystalTransferHut");

    /** Single-use binding; the palette must equal the resolved Crystevia palette. */
    public static synchronized void bind(Bindings b, CrysteviaDecoration.Settings runtimeSettings) {
        // synchronized together with this null check makes any second call fail, even one that
        // passes the same bindings.
        if (bindings != null) throw new IllegalStateException("Duplicate Crystevia feature binding");
        // The comparison covers every key and block state, so a palette with one extra or
        // differing role is refused.
        Map<String, BlockState> expected = CrysteviaPalette.resolve();
        if (!b.palette().equals(expected)) {
            throw new IllegalArgumentException("Crystevia palette must be the actual approved29-role palette");
        }
        // The Lottoman and Trader factories must be present before any structure can select them.
        for (String required : List.of("aoa3:crystal_lottoman", "aoa3:crystal_trader")) {
            // Only these two ids are checked here; any other missing actor id shows up later as an
            // exception when a batch needs it.
            if (!b.actors().containsKey(required)) {
                throw new IllegalStateException("Genuine structure actor missing: " + required);
            }
        }
        settings = Objects.requireNonNull(runtimeSettings);
        bindings = Objects.requireNonNull(b);
    }

    private static void count(String key) {
        COUNTS.computeIfAbsent(key, ignored -> new LongAdder()).increment();
    }

    public static int replay(ServerLevel level, SelectedBatch batch, FinalPhaseGuard guard) {
        // The paste changes the live level and spawns entities, so any other thread is refused
        // with an exception instead of a count.
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Crystevia final paste must run on the server thread");
        }
        // In any other dimension it returns 0 without counting, because the batch is not meant for
        // this level.
        if (!level.dimension().identifier().equals(Identifier.parse("aoa3:crystevia"))) {
            return 0;
        }
        Bindings b = Objects.requireNonNull(bindings, "Missing genuine Crystevia bindings");
        b.requireDependencies().run();
        Objects.requireNonNull(guard);
        LinkedHashMap<BlockPos, BlockState> expected = new LinkedHashMap<>();
        // First pass: any unwritable target, or a live block that is not natural terrain, drops
        // the whole batch with 0 and nothing is changed.
        for (BlockPos target : batch.writes().keySet()) {
            if (level.isOutsideBuildHeight(target) || !guard.canWrite(level, target)) {
                count("pending_rejected_receipt_or_edit");
                return 0;
            }
            BlockState current = level.getBlockState(target);
            // Targets holding a block entity, or with negative destroy speed (unbreakable), are
            // never overwritten, even when the guard calls them natural.
            if (current.hasBlockEntity() || current.getDestroySpeed(level, target) < 0.0f
                    || !guard.natural(current)) {
                count("pending_rejected_non_natural");
                return 0;
            }
            expected.put(target, current);
        }
        // expected is empty only for an empty write map; || short-circuits, so bounds() is never
        // called on it.
        if (expected.isEmpty() || !guard.admit(level, batch.bounds(), batch.purpose())) {
            count("pending_rejected_admission");
            return 0;
        }
        ArrayList<Entity> created = new ArrayList<>();
        // Entities are built before any write but added only at the end, so a failed stale check
        // below simply discards them.
        for (CrysteviaPlans.Actor actor : batch.actors()) {
            ActorFactory factory = Objects.requireNonNull(b.actors().get(actor.entity()),
                "Missing genuine persisted actor " + actor.entity());
            Entity entity = Objects.requireNonNull(factory.create(
                level, actor.local().offset(batch.origin()), actor.yaw()));
            if (entity.level() != level
                || !BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).equals(Identifier.parse(actor.entity()))) {
                throw new IllegalStateException("Wrong persisted actor implementation");
            }
            positionActor(entity, actor, batch.origin());
            created.add(entity);
        }
        // Writes happen only if every recorded state is still unchanged.
        for (Map.Entry<BlockPos, BlockState> expectation : expected.entrySet()) {
            // States are checked again after admit and actor creation, so any change to a target
            // since the first pass cancels the batch before any block is written.
            if (!guard.canWrite(level, expectation.getKey())
                || !level.getBlockState(expectation.getKey()).equals(expectation.getValue())) {
                count("pending_rejected_stale");
                return 0;
            }
        }
        for (Map.Entry<BlockPos, BlockState> write : batch.writes().entrySet()) {
            // UPDATE_CLIENTS sends the change to clients without neighbour block updates.
            level.setBlock(write.getKey(), write.getValue(), Block.UPDATE_CLIENTS);
        }
        for (Entity entity : created) level.addFreshEntity(entity);
        guard.complete(level, batch.bounds(), batch.purpose());
        count("pending_committed_" + batch.kind());
        // Returns how many blocks were written; 0 covers every refusal, and the counter key tells
        // which one.
        return batch.writes().size();
    }

    private static void positionActor(Entity entity, CrysteviaPlans.Actor actor, BlockPos origin) {
        BlockPos target = actor.local().offset(origin);
        // The entity stands at the block's minimum corner (integer coordinates, not the block
        // centre) with pitch reset to level.
        entity.setPos(target.getX(), target.getY(), target.getZ());
        entity.setYRot(actor.yaw());
        entity.setXRot(0.0f);
    }

    public MapCodec<CrysteviaWorldFeature> codec() { return CODEC; }

    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource source, BlockPos pos) {
        // Other dimensions return false before observeNaturalChunk or generation runs.
        if (!level.getLevel().dimension().identifier().equals(Identifier.parse("aoa3:crystevia"))) {
            return false;
        }
        Bindings b = bindings;
        if (b == null) throw new IllegalStateException("Original Crystevia population enabled without content bindings");
        b.admission().observeNaturalChunk(level, pos);
        // floorDiv gives the right chunk for negative coordinates: x = -1 gives chunk -1, where
        // plain division would give 0. A new Placement per call means the overlay only spans this
        // one chunk's population.
        CrysteviaDecoration.generate(level.getSeed(), Math.floorDiv(pos.getX(), 16),
            Math.floorDiv(pos.getZ(), 16), settings, new Placement(level, b));
        count("population_calls");
        return true;
    }

    private static final class Placement implements CrysteviaDecoration.Placement {
        private final WorldGenLevel world;
        private final Bindings bound;
        /**
         * Holds states this Placement has written or retained, so later decorations in the same
         * call see those blocks before the world does; a retained ore vein, for example, no longer
         * reads as stone.
         */
        private final Map<BlockPos, BlockState> selectedOverlay = new HashMap<>();

        Placement(WorldGenLevel world, Bindings bound) {
            this.world = world;
            this.bound = bound;
        }

        @Override
        public void requireReady() {
            // Each check is expected to throw when its content is not ready, which stops
            // generation before any write.
            bound.requireDependencies().run();
            CrysteviaFunctionalBlocks.requireReady();
            CrysteviaPlants.requireReady(world.registryAccess());
            CrysteviaOres.requireReady();
        }

        private boolean available(BlockPos pos) {
            if (world.isOutsideBuildHeight(pos)) return false;
            // Only positions inside a WorldGenRegion's write zone are writable.
            return world instanceof WorldGenRegion region && region.isWithinWriteZone(pos)
                && world.ensureCanWrite(pos);
        }

        /** Direct writes are allowed only into chunks that are not yet full level chunks. */
        private boolean directWritable(BlockPos pos) {
            // Only the ACCEPT path uses this; retained batches need just available().
            return available(pos)
                && world.getChunk(pos).getPersistedStatus().getChunkType() != ChunkType.LEVELCHUNK;
        }

        private BlockState selectedState(BlockPos pos) {
            // The world state is read even when the overlay has an entry, because getOrDefault
            // evaluates its default first.
            return selectedOverlay.getOrDefault(pos, world.getBlockState(pos));
        }

        /**
         * Positions outside the write zone report false, so decorations never treat them as empty
         * space.
         */
        @Override public boolean air(BlockPos pos) { return available(pos) && selectedState(pos).isAir(); }
        @Override public int minimumWorldY() { return world.getMinY(); }

        @Override
        public boolean originalTerrainStone(BlockPos pos) {
            // Only the block is compared, so any state of the stone block matches whatever its
            // properties.
            return available(pos)
                && selectedState(pos).is(bound.palette().get("CRYSTEVIA_STONE").getBlock());
        }

        @Override
        public void plant(String color, BlockPos pos) {
            LinkedHashMap<BlockPos, BlockState> writes = new LinkedHashMap<>();
            // An unknown colour gives a null palette entry, which commit turns into an
            // IllegalStateException naming this kind.
            writes.put(pos.immutable(),
                bound.palette().get(color.toUpperCase(Locale.ROOT) + "_CRYSTAL_PLANT"));
            commit(writes, List.of(), pos, color.toUpperCase(Locale.ROOT) + "_CRYSTAL_PLANT");
        }

        @Override
        public void waterfall(BlockPos origin, List<BlockPos> air) {
            LinkedHashMap<BlockPos, BlockState> writes = new LinkedHashMap<>();
            // If the air list holds the origin, put replaces the water with air but keeps its
            // place in the insertion order.
            writes.put(origin.immutable(), Blocks.WATER.defaultBlockState());
            for (BlockPos pos : air) writes.put(pos.immutable(), Blocks.AIR.defaultBlockState());
            commit(writes, List.of(), origin, "WATERFALL");
        }

        @Override
        public void ore(String role, int radius, BlockPos origin, Random random) {
            LinkedHashMap<BlockPos, BlockState> writes = new LinkedHashMap<>();
            Block expectedStone = bound.palette().get("CRYSTEVIA_STONE").getBlock();
            // A one-element array lets the lambda record a flag; one position outside the write
            // zone drops the whole vein, not just that block.
            boolean[] outsideWriteZone = {false};
            DeeplandsOreGeometry.visit(radius, origin, random, pos -> {
                if (!available(pos)) {
                    outsideWriteZone[0] = true;
                } else if (selectedState(pos).is(expectedStone)) {
                    writes.put(pos, bound.palette().get(role));
                }
            });
            if (outsideWriteZone[0]) {
                count("rejected_write_bounds");
                return;
            }
            commit(writes, List.of(), origin, role);
        }

        @Override
        public void structure(CrysteviaPlans.Selected selected, BlockPos origin) {
            LinkedHashMap<BlockPos, BlockState> writes = new LinkedHashMap<>();
            for (CrysteviaPlans.Cell cell : selected.cells()) {
                BlockPos target = cell.local().offset(origin);
                // One cell outside the write zone abandons the whole structure before commit sees
                // it.
                if (!available(target)) {
                    count("rejected_write_bounds");
                    return;
                }
                // Reading writes first lets a repeated cell see the earlier cell's state: if a
                // non-replacing plan puts stone at a target, a second cell there finds non-air and
                // is skipped.
                BlockState current = writes.getOrDefault(target, selectedState(target));
                if (selected.replaces() || current.isAir()) {
                    writes.put(target, bound.palette().get(cell.role()));
                }
            }
            commit(writes, selected.actors(), origin, selected.name());
        }

        private void commit(Map<BlockPos, BlockState> writes, List<CrysteviaPlans.Actor> actors,
                BlockPos origin, String kind) {
            // An empty batch is neither counted nor shown to Admission.
            if (writes.isEmpty()) return;
            BoundingBox bounds = BoundingBox.encapsulatingPositions(writes.keySet()).orElseThrow();
            LinkedHashMap<BlockPos, BlockState> expected = new LinkedHashMap<>();
            for (Map.Entry<BlockPos, BlockState> write : writes.entrySet()) {
                // A null state means the palette has no entry for the role used; this throws
                // instead of being counted.
                if (write.getValue() == null) throw new IllegalStateException("Missing real Crystevia block binding in " + kind);
                if (!available(write.getKey())) {
                    count("rejected_write_bounds");
                    return;
                }
                BlockState current = world.getBlockState(write.getKey());
                // These checks read the live world, not the overlay, so expected records real
                // current states for the stale check below.
                if (current.hasBlockEntity() || current.getDestroySpeed(world, write.getKey()) < 0.0f) {
                    count("rejected_player_or_boundary");
                    return;
                }
                expected.put(write.getKey(), current);
            }
            Purpose purpose = AUTHORED.contains(kind)
                ? Purpose.AUTHORED_STRUCTURE : Purpose.TERRAIN;
            Decision authority = bound.admission().inspect(world, bounds, purpose);
            if (authority == Decision.WAIT_FOR_CATALOGUE
                || authority == Decision.DEFER_AUTHORED_STRUCTURE) {
                SelectedBatch batch = new SelectedBatch(origin, kind, purpose, writes, actors);
                // Retained writes go only into the overlay; the world stays unchanged until replay
                // pastes them.
                if (bound.admission().retain(world, batch)) {
                    selectedOverlay.putAll(writes);
                    count(authority == Decision.WAIT_FOR_CATALOGUE
                        ? "retained_catalogue_wait" : "retained_authored_structure");
                } else {
                    count("rejected_shared_queue_backpressure");
                    // Refusing a catalogue-wait batch is fatal, while a refused deferred structure
                    // is counted and dropped.
                    if (authority == Decision.WAIT_FOR_CATALOGUE) {
                        throw new IllegalStateException(
                            "Cannot durably retain a startup-selected Crystevia unit: shared queue rejected it");
                    }
                }
                return;
            }
            if (authority != Decision.ACCEPT) {
                count("rejected_authority");
                return;
            }
            // Even after ACCEPT, one position in a chunk already at LEVELCHUNK type cancels the
            // whole batch.
            for (BlockPos pos : writes.keySet()) {
                if (!directWritable(pos)) {
                    count("rejected_existing_complete_chunk");
                    return;
                }
            }
            ArrayList<Entity> created = new ArrayList<>();
            for (CrysteviaPlans.Actor actor : actors) {
                ActorFactory factory = bound.actors().get(actor.entity());
                // A missing factory throws here, unlike the counted rejections above.
                if (factory == null) throw new IllegalStateException("Missing genuine structure actor " + actor.entity());
                Entity entity = Objects.requireNonNull(factory.create(
                    world.getLevel(), actor.local().offset(origin), actor.yaw()));
                if (entity.level() != world.getLevel()
                    || !BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                        .equals(Identifier.parse(actor.entity()))) {
                    throw new IllegalStateException("Structure actor factory returned wrong species/world");
                }
                positionActor(entity, actor, origin);
                created.add(entity);
            }
            // Blocks and entities are placed only if the recorded states still match.
            for (Map.Entry<BlockPos, BlockState> expectation : expected.entrySet()) {
                if (!world.getBlockState(expectation.getKey()).equals(expectation.getValue())) {
                    count("rejected_stale");
                    return;
                }
            }
            for (Map.Entry<BlockPos, BlockState> write : writes.entrySet()) {
                world.setBlock(write.getKey(), write.getValue(), Block.UPDATE_CLIENTS);
            }
            for (Entity entity : created) world.addFreshEntity(entity);
            // The overlay is updated after a direct write so later selectedState calls in this
            // population agree with the blocks just written.
            selectedOverlay.putAll(writes);
            if (purpose == Purpose.AUTHORED_STRUCTURE) {
                bound.admission().committedStructure(world, new SelectedBatch(origin, kind, purpose, writes, actors));
            }
            // One counter per kind, so committed plants, ores and each structure name are tallied
            // apart.
            count("committed_" + kind);
        }
    }
}
