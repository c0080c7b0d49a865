/*
 * Populates chunks in the aoa3:deeplands dimension by running DeeplandsDecoration through a
 * Placement that turns each requested block, ore vein or structure into a batch of
 * position-to-state writes. Each batch is checked against the region's write zone, block entities
 * and unbreakable blocks, then passed to the bound Admission. The Admission either accepts it for
 * immediate writing, has it retained for later, or rejects it. Retained batches are written later
 * by replay on the server thread, which repeats the checks against a FinalPhaseGuard. Both paths
 * read the static bindings and settings set once by bind, which must run before place or replay.
 * COUNTS records every outcome.
 */
package hu.belnevik.aoa.deeplands;

import com.mojang.serialization.MapCodec;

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
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class DeeplandsWorldFeature implements Feature {
    /**
     * MapCodec.unit decodes to a fresh feature with no fields; all configuration lives in the
     * static bindings.
     */
    public static final MapCodec<DeeplandsWorldFeature> CODEC = MapCodec.unit(DeeplandsWorldFeature::new);

    /**
     * Both write paths check that the entity it returns is in the requested level and has the
     * entity type registered under the actor's id, then re-position it with positionActor.
     */
    public interface ActorFactory {
        Entity create(ServerLevel level, BlockPos feet, float yaw);
    }

    /**
     * Chosen in commit by kind name: the four named structure kinds are AUTHORED_STRUCTURE, and
     * every other block, ore or structure is TERRAIN.
     */
    public enum Purpose { TERRAIN, AUTHORED_STRUCTURE }

    /**
     * Used only by replay: canWrite and natural per target before anything is built, canWrite
     * again just before writing, admit once over the batch bounds, and complete only after a
     * successful write.
     */
    public interface FinalPhaseGuard {
        boolean canWrite(ServerLevel level, BlockPos position);
        boolean natural(BlockState state);
        boolean admit(ServerLevel level, BoundingBox bounds, Purpose purpose);
        void complete(ServerLevel level, BoundingBox bounds, Purpose purpose);
    }

    public record SelectedBatch(BlockPos origin, String kind, Purpose purpose,
            Map<BlockPos, BlockState> writes, List<DeeplandsPlans.Actor> actors) {
        /**
         * Copies writes into an unmodifiable insertion-ordered map and actors into an immutable
         * list, so later changes to the caller's collections do not reach a retained batch.
         */
        public SelectedBatch { origin = origin.immutable(); writes = Collections.unmodifiableMap(new LinkedHashMap<>(writes)); actors = List.copyOf(actors); }
        /**
         * Throws when writes is empty; commit never builds an empty batch, and replay calls this
         * only after its non-empty check.
         */
        public BoundingBox bounds() { return BoundingBox.encapsulatingPositions(writes.keySet()).orElseThrow(); }
    }

    /**
     * ACCEPT writes at once, the two middle values hand the batch to Admission.retain, and REJECT
     * drops it with a count.
     */
    public enum Decision { ACCEPT, DEFER_AUTHORED_STRUCTURE, WAIT_FOR_CATALOGUE, REJECT }

    public interface Admission {
        /** Called at the start of each population call, before decoration. */
        void observeNaturalChunk(WorldGenLevel level, BlockPos natural);
        Decision inspect(WorldGenLevel level, BoundingBox bounds, Purpose purpose);
        /** Retains a batch for later replay; returns false if it was not retained. */
        boolean retain(WorldGenLevel level, SelectedBatch batch);
        /** Called after an authored structure has been written directly. */
        void committedStructure(WorldGenLevel level, SelectedBatch batch);
    }

    /**
     * palette maps role names to the states written and actors maps entity ids to factories.
     * Map.copyOf rejects null keys and values, so every bound role has a real state.
     */
    public record Bindings(Map<String, BlockState> palette,
            Map<String, ActorFactory> actors, Runnable requireDependencies,
            Admission admission) {
        public Bindings {
            palette = Map.copyOf(palette);
            actors = Map.copyOf(actors);
            Objects.requireNonNull(requireDependencies);
            Objects.requireNonNull(admission);
        }
    }

    /**
     * Written once by bind and read without locking by place and replay; the volatile write makes
     * a non-null value visible with its contents.
     */
    private static volatile Bindings bindings;
    private static volatile DeeplandsDecoration.Settings settings = DeeplandsDecoration.Settings.originalDefaults();

    /**
     * One counter per outcome name, such as "committed_ArocknidCave". computeIfAbsent and
     * LongAdder let population threads and the server thread count concurrently.
     */
    public static final ConcurrentHashMap<String, LongAdder> COUNTS = new ConcurrentHashMap<>();

    /**
     * Every role here must be present and non-air in the palette before bind succeeds.
     */
    private static final Set<String> ROLES = Set.of(
            "DEEPLANDS_STONE", "CHARGED_RUNIUM_ORE", "DEEP_CASE", "DEEP_GRASS",
            "DEEP_BLOOMS", "DEEP_CRYSTAL", "DEEPLANDS_TRAP_EXPLOSION",
            "DEEPLANDS_TRAP_LAVA", "DEEPLANDS_TRAP_NIPPER", "AROCKNID_SPAWNER",
            "SKELETAL_BLOCK", "DECAYED_GLASS", "CHARGING_TABLE", "KROR_ALTAR",
            "BLACK_MUSHROOM", "BLACK_MUSHROOM_STEM", "minecraft:flowing_water");

    /**
     * Validates everything before publishing. Settings are written before bindings, so a thread
     * that reads a non-null bindings also sees the new settings. A second call always throws,
     * because bindings is never cleared.
     */
    public static synchronized void bind(Bindings newBindings, DeeplandsDecoration.Settings newSettings) {
        if (bindings != null) throw new IllegalStateException("Duplicate Deeplands feature binding");
        if (!newBindings.palette().keySet().containsAll(ROLES)) {
            // The TreeSet reports missing roles sorted, e.g. "[DEEP_CASE, KROR_ALTAR]".
            TreeSet<String> missing = new TreeSet<>(ROLES); missing.removeAll(newBindings.palette().keySet());
            throw new IllegalStateException("Missing real Deeplands palette: " + missing);
        }
        // containsAll above guarantees get(role) is non-null here.
        for (String role : ROLES)
            if (newBindings.palette().get(role).isAir()) throw new IllegalStateException("Air is not an implementation of " + role);
        // Functional roles must be bound to the aoa3 block of the same name.
        for (String role : List.of("DEEPLANDS_STONE", "CHARGED_RUNIUM_ORE",
                "DEEP_CASE", "DEEP_GRASS", "DEEP_BLOOMS", "DEEP_CRYSTAL",
                "DEEPLANDS_TRAP_EXPLOSION", "DEEPLANDS_TRAP_LAVA",
                "DEEPLANDS_TRAP_NIPPER", "CHARGING_TABLE", "KROR_ALTAR")) {
            // The role is lower-cased to form the path, so DEEP_GRASS must be the block registered
            // as aoa3:deep_grass.
            Identifier id = Identifier.fromNamespaceAndPath("aoa3", role.toLowerCase(Locale.ROOT));
            if (!BuiltInRegistries.BLOCK.getKey(newBindings.palette().get(role).getBlock()).equals(id))
                throw new IllegalArgumentException("Functional Deeplands identity cannot be aliased: " + role);
        }
        // The Arocknid spawner role must be the vanilla spawner block.
        if (!newBindings.palette().get("AROCKNID_SPAWNER").is(Blocks.SPAWNER))
            throw new IllegalArgumentException("Arocknid source spawner must reuse the actual native spawner");
        // Only this factory is required up front; other actor ids fail only when a batch uses
        // them.
        if (!newBindings.actors().containsKey("aoa3:rocky_lottoman"))
            throw new IllegalStateException("Genuine Rocky Lottoman structure actor missing");
        settings = Objects.requireNonNull(newSettings);
        bindings = Objects.requireNonNull(newBindings);
    }

    /**
     * computeIfAbsent creates each adder atomically, so concurrent first increments of a name are
     * not lost.
     */
    private static void count(String name) { COUNTS.computeIfAbsent(name, ignored -> new LongAdder()).increment(); }

    /** Replays a retained batch on the server thread once every target is
     * still writable and natural, the guard admits it, and every actor is
     * built by its registered factory. */
    public static int replay(ServerLevel level, SelectedBatch batch, FinalPhaseGuard guard) {
        // Checked before the dimension, so even a batch for another dimension fails off the server
        // thread.
        if (!level.getServer().isSameThread())
            throw new IllegalStateException("Deeplands final paste must run on the server thread");
        // Batches for another dimension return 0 without counting.
        if (!level.dimension().identifier().equals(Identifier.parse("aoa3:deeplands")))
            return 0;
        Bindings b = Objects.requireNonNull(bindings, "Missing genuine Deeplands bindings");
        b.requireDependencies().run();
        Objects.requireNonNull(guard);
        // Snapshot of each target's current state, in write order, compared again just before
        // writing.
        LinkedHashMap<BlockPos, BlockState> expected = new LinkedHashMap<>();
        // Throws if a spawner appears in a kind other than ArocknidCave, or if the Arocknid type
        // is unregistered.
        requireGeneratedSpawners(batch.kind(), batch.writes());
        for (BlockPos position : batch.writes().keySet()) {
            // A single bad target rejects the whole batch, so a replay writes all or nothing.
            if (level.isOutsideBuildHeight(position) || !guard.canWrite(level, position)) {
                count("pending_rejected_receipt_or_edit");
                return 0;
            }
            BlockState current = level.getBlockState(position);
            // A negative destroy speed marks an unbreakable block; targets holding block entities
            // are refused as well.
            if (current.hasBlockEntity() || current.getDestroySpeed(level, position) < 0f || !guard.natural(current)) {
                count("pending_rejected_non_natural");
                return 0;
            }
            expected.put(position, current);
        }
        // expected is empty only when writes is empty, and the short-circuit keeps bounds() from
        // throwing.
        if (expected.isEmpty() || !guard.admit(level, batch.bounds(), batch.purpose())) {
            count("pending_rejected_admission");
            return 0;
        }
        ArrayList<Entity> spawned = new ArrayList<>();
        // Entities are built and positioned but not added until every check passes, so a rejected
        // batch leaves none in the world. A missing factory throws instead of being counted.
        for (DeeplandsPlans.Actor actor : batch.actors()) {
            ActorFactory factory = Objects.requireNonNull(b.actors().get(actor.entity()),
                    "Missing genuine persisted actor " + actor.entity());
            // The feet position is the local offset moved by the origin, e.g. local (1,0,2) at
            // origin (100,40,-5) gives (101,40,-3).
            Entity entity = Objects.requireNonNull(factory.create(level, actor.local().offset(batch.origin()), actor.yaw()));
            if (entity.level() != level || !BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                    .equals(Identifier.parse(actor.entity())))
                throw new IllegalStateException("Wrong persisted actor implementation");
            positionActor(entity, actor, batch.origin()); spawned.add(entity);
        }
        // Rejects the batch if the guard or any target changed since the snapshot, including
        // during entity creation.
        for (var entry : expected.entrySet()) {
            if (!guard.canWrite(level, entry.getKey()) || !level.getBlockState(entry.getKey()).equals(entry.getValue())) {
                count("pending_rejected_stale"); return 0;
            }
        }
        // UPDATE_CLIENTS sends each change to clients without neighbour block updates.
        for (var entry : batch.writes().entrySet()) level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS);
        // Must follow setBlock, because the spawner block entity only exists once the spawner
        // block is placed.
        configureGeneratedSpawners(level, batch.writes());
        for (Entity entity : spawned) level.addFreshEntity(entity);
        guard.complete(level, batch.bounds(), batch.purpose());
        count("pending_committed_" + batch.kind()); return batch.writes().size();
    }

    /**
     * Throws rather than falling back when the type is absent; used as a precheck and again for
     * each spawner.
     */
    private static EntityType<?> arocknidType() {
        Identifier id = Identifier.parse("aoa3:arocknid");
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id))
            throw new IllegalStateException("Original Arocknid is absent; no spawner substitute is allowed");
        return BuiltInRegistries.ENTITY_TYPE.getValue(id);
    }

    /**
     * Places the entity at the integer corner of the feet block with the actor's yaw and zero
     * pitch, overriding whatever position the factory set.
     */
    private static void positionActor(Entity entity, DeeplandsPlans.Actor actor, BlockPos origin) {
        BlockPos feet = actor.local().offset(origin);
        entity.setPos(feet.getX(), feet.getY(), feet.getZ());
        entity.setYRot(actor.yaw());
        entity.setXRot(0f);
    }

    private static void requireGeneratedSpawners(String kind, Map<BlockPos, BlockState> writes) {
        if (writes.values().stream().anyMatch(state -> state.is(Blocks.SPAWNER))) {
            if (!kind.equals("ArocknidCave"))
                throw new IllegalStateException("Unexpected spawner in source Deeplands plan " + kind);
            arocknidType();
        }
    }

    /**
     * Seeding with the position's packed long gives the same random stream for the same position
     * every time.
     */
    private static void configureGeneratedSpawners(WorldGenLevel level, Map<BlockPos, BlockState> writes) {
        for (var entry : writes.entrySet()) {
            if (!entry.getValue().is(Blocks.SPAWNER)) continue;
            if (!(level.getBlockEntity(entry.getKey()) instanceof SpawnerBlockEntity spawner))
                throw new IllegalStateException("Actual authored Arocknid spawner BE missing at " + entry.getKey());
            spawner.setEntityId(arocknidType(), RandomSource.create(entry.getKey().asLong()));
            spawner.setChanged(); count("arocknid_spawners_bound");
        }
    }

    @Override public MapCodec<DeeplandsWorldFeature> codec() { return CODEC; }

    /**
     * Returns false outside the Deeplands and throws if population runs before bind. floorDiv
     * rounds negative coordinates down, so x = -1 gives chunk -1 where plain division would give
     * 0.
     */
    @Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos natural) {
        if (!level.getLevel().dimension().identifier().equals(Identifier.parse("aoa3:deeplands"))) return false;
        Bindings b = bindings;
        if (b == null) throw new IllegalStateException("Original Deeplands population enabled without content bindings");
        b.admission().observeNaturalChunk(level, natural);
        DeeplandsDecoration.generate(level.getSeed(), Math.floorDiv(natural.getX(), 16),
                Math.floorDiv(natural.getZ(), 16), settings, new Placement(level, b));
        count("population_calls"); return true;
    }

    /**
     * Created fresh for each place call and used on one thread. selectedOverlay holds every state
     * this call has written or retained, so later requests in the same call treat those positions
     * as occupied even before the world shows them.
     */
    private static final class Placement implements DeeplandsDecoration.Placement {
        private final WorldGenLevel world;
        private final Bindings bound;
        private final Map<BlockPos, BlockState> selectedOverlay = new HashMap<>();

        Placement(WorldGenLevel world, Bindings bound) { this.world = world; this.bound = bound; }

        @Override public void requireReady() {
            bound.requireDependencies().run();
            DeeplandsBlocks.requireShikBinding();
        }

        /**
         * Only positions inside a WorldGenRegion's write zone count; for any other WorldGenLevel
         * every position is unavailable.
         */
        private boolean available(BlockPos position) {
            if (world.isOutsideBuildHeight(position)) return false;
            if (world instanceof WorldGenRegion region
                    && region.isWithinWriteZone(position)) return world.ensureCanWrite(position);
            return false;
        }

        /**
         * A persisted type of LEVELCHUNK marks a chunk whose generation has finished.
         */
        private boolean directWritable(BlockPos position) {
            return available(position)
                    && world.getChunk(position).getPersistedStatus().getChunkType() != ChunkType.LEVELCHUNK;
        }

        private BlockState selectedState(BlockPos position) {
            // A state this call has selected takes precedence over the world's current state.
            return selectedOverlay.getOrDefault(position, world.getBlockState(position));
        }

        @Override public boolean air(BlockPos position) {
            return available(position) && selectedState(position).isAir();
        }
        @Override public void block(String role, BlockPos position) {
            LinkedHashMap<BlockPos, BlockState> write = new LinkedHashMap<>();
            // An unknown role puts a null state here, and commit then throws.
            write.put(position.immutable(), bound.palette().get(role));
            commit(write, List.of(), position, role);
        }

        @Override public void ore(String role, int veinSize, BlockPos center, Random random) {
            LinkedHashMap<BlockPos, BlockState> write = new LinkedHashMap<>();
            Block stone = bound.palette().get("DEEPLANDS_STONE").getBlock();
            // A one-element array because the lambda cannot assign a local. Any unavailable cell
            // drops the whole vein, so veins are never clipped at region edges.
            boolean[] clipped = new boolean[] { false };
            DeeplandsOreGeometry.visit(veinSize, center, random, position -> {
                if (!available(position)) { clipped[0] = true; return; }
                // Only cells that currently hold Deeplands stone, including stone selected earlier
                // this call, become ore.
                if (selectedState(position).is(stone)) write.put(position, bound.palette().get(role));
            });
            if (clipped[0]) { count("rejected_write_bounds"); return; }
            commit(write, List.of(), center, role);
        }

        @Override public void structure(DeeplandsPlans.Selected selected, BlockPos origin) {
            LinkedHashMap<BlockPos, BlockState> write = new LinkedHashMap<>();
            for (DeeplandsPlans.Cell cell : selected.cells()) {
                BlockPos position = cell.local().offset(origin);
                // One unavailable cell aborts the entire structure.
                if (!available(position)) { count("rejected_write_bounds"); return; }
                // Looking in write first lets a later cell at the same position see the state an
                // earlier cell just chose. Unless replacesBlocks is set, only air is filled.
                BlockState present = write.getOrDefault(position, selectedState(position));
                if (selected.replacesBlocks() || present.isAir()) write.put(position, bound.palette().get(cell.role()));
            }
            commit(write, selected.actors(), origin, selected.name());
        }

        private void commit(Map<BlockPos, BlockState> write, List<DeeplandsPlans.Actor> selectedActors,
                BlockPos origin, String name) {
            if (write.isEmpty()) return;
            BoundingBox bounds = BoundingBox.encapsulatingPositions(write.keySet()).orElseThrow();
            requireGeneratedSpawners(name, write);
            LinkedHashMap<BlockPos, BlockState> naturalBefore = new LinkedHashMap<>();
            for (var entry : write.entrySet()) {
                // A null state means a role was missing from the palette.
                if (entry.getValue() == null) throw new IllegalStateException("Missing real Deeplands block binding in " + name);
                if (!available(entry.getKey())) { count("rejected_write_bounds"); return; }
                BlockState state = world.getBlockState(entry.getKey());
                // Block entities and unbreakable blocks reject the batch before the Admission is
                // asked.
                if (state.hasBlockEntity() || state.getDestroySpeed(world, entry.getKey()) < 0f) {
                    count("rejected_player_or_boundary"); return;
                }
                naturalBefore.put(entry.getKey(), state);
            }
            Purpose purpose = Set.of("ArocknidCave", "ChargingStation", "KrorPillars", "DeepLottoShelter")
                    .contains(name) ? Purpose.AUTHORED_STRUCTURE : Purpose.TERRAIN;
            Decision decision = bound.admission().inspect(world, bounds, purpose);
            // A retained batch still enters the overlay, so later decoration in this call will not
            // place over positions it claims.
            if (decision == Decision.WAIT_FOR_CATALOGUE || decision == Decision.DEFER_AUTHORED_STRUCTURE) {
                SelectedBatch selectedBatch = new SelectedBatch(origin, name, purpose,
                        write, selectedActors);
                if (bound.admission().retain(world, selectedBatch)) {
                    selectedOverlay.putAll(write);
                    count(decision == Decision.WAIT_FOR_CATALOGUE
                            ? "retained_catalogue_wait" : "retained_authored_structure");
                } else {
                    count("rejected_shared_queue_backpressure");
                    // Failing to retain a WAIT_FOR_CATALOGUE batch is fatal; a refused deferred
                    // structure is only counted.
                    if (decision == Decision.WAIT_FOR_CATALOGUE)
                        throw new IllegalStateException("Cannot durably retain a startup-selected Deeplands unit: shared queue rejected it");
                }
                return;
            }
            if (decision != Decision.ACCEPT) { count("rejected_authority"); return; }
            // Direct writes only go to chunks that are not yet fully generated.
            for (BlockPos position : write.keySet()) {
                if (!directWritable(position)) { count("rejected_existing_complete_chunk"); return; }
            }

            // Actors are built before the stale check, so building them cannot leave blocks half
            // written.
            ArrayList<Entity> entities = new ArrayList<>();
            for (DeeplandsPlans.Actor actor : selectedActors) {
                ActorFactory factory = bound.actors().get(actor.entity());
                if (factory == null) throw new IllegalStateException("Missing genuine structure actor " + actor.entity());
                Entity entity = Objects.requireNonNull(factory.create(world.getLevel(), actor.local().offset(origin), actor.yaw()));
                if (entity.level() != world.getLevel() || !BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                        .equals(Identifier.parse(actor.entity())))
                    throw new IllegalStateException("Structure actor factory returned wrong species/world");
                positionActor(entity, actor, origin);
                entities.add(entity);
            }

            // Rejects the batch if any target changed since the first check, for instance during
            // entity creation.
            for (var entry : naturalBefore.entrySet())
                if (!world.getBlockState(entry.getKey()).equals(entry.getValue())) {
                    count("rejected_stale"); return;
                }
            for (var entry : write.entrySet()) world.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS);
            configureGeneratedSpawners(world, write);
            for (Entity entity : entities) world.addFreshEntity(entity);
            selectedOverlay.putAll(write);
            // Only authored structures are reported, and only after their blocks and entities are
            // in place.
            if (purpose == Purpose.AUTHORED_STRUCTURE) bound.admission().committedStructure(world,
                    new SelectedBatch(origin, name, purpose, write, selectedActors));
            count("committed_" + name);
        }
    }
}
