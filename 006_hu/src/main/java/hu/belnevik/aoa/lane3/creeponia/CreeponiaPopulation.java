/*
 * Generates Creeponia structures and trees while chunks are built, deferring structure pastes to a
 * queue. bind loads every layout from JSON resources once and registers a handler for the QUEUE
 * kind. place then rolls at most one structure per chunk and enqueues a request holding the layout
 * name, revision, seed and world bounds; the handler later checks that request and commits it
 * through paste. Trees are written straight into the region in the same place call, but only once
 * the structure authority reports complete. All of this reads the static bound, so bind must run
 * first; until then ready is false and both place and the handler do nothing.
 */
package hu.belnevik.aoa.lane3.creeponia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.lane3.Lane3StructureGeometry;
import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class CreeponiaPopulation implements Feature {
    public static final String NAME = "creeponia_original_population";
    public static final MapCodec<CreeponiaPopulation> CODEC = MapCodec.unit(CreeponiaPopulation::new);
    private static final String QUEUE = "aoa3:creeponia_original_structure_v1";
    private static final int REVISION = 1;
    /**
     * Set once by bind and read from generation threads and the queue handler; volatile so they
     * see the loaded layouts.
     */
    private static volatile Bound bound;

    /**
     * A second call throws. Loading the four rolled layouts plus CreepTree1 to CreepTree6 here
     * means a missing or malformed resource fails at bind time, not during generation.
     */
    public static synchronized void bind(Predicate<ServerLevel> profile) {
        if (bound != null) throw new IllegalStateException("Duplicate Creeponia source population");
        Map<String, Layout> plans = new LinkedHashMap<>();
        for (Planned rule : ROLLS) plans.put(rule.name, layout(rule.name));
        for (int index = 1; index <= 6; index++)
            plans.put("CreepTree" + index, layout("CreepTree" + index));
        bound = new Bound(java.util.Objects.requireNonNull(profile), Map.copyOf(plans));
        QuarkPending.registerKind(QUEUE, new QuarkPending.Handler() {
            // Accepts a request only if the layout name resolves and is not a tree, the revision
            // matches, and the bounds rebuilt from the layout and origin equal the stored bounds.
            // An unknown name or a missing revision (read as -1) is rejected.
            @Override public boolean validate(ServerLevel level, QuarkPending.Request queued) {
                if (!ready(level)) return false;
                CompoundTag body = queued.payload();
                Layout resolved = bound.plans.get(body.getStringOr("layout", ""));
                return body.getIntOr("revision", -1) == REVISION && resolved != null
                        && !resolved.key.startsWith("CreepTree")
                        && bounds(resolved, queued.origin()).equals(queued.bounds());
            }

            // Returns the number of blocks paste changed; an unknown layout name yields a null
            // layout, and paste returns 0 for it.
            @Override public int commit(ServerLevel level, QuarkPending.Request queued) {
                return paste(level,
                        bound.plans.get(queued.payload().getStringOr("layout", "")), queued);
            }
        });
    }

    /**
     * True only in the creeponia dimension, after bind, and when the bound profile accepts the
     * level.
     */
    private static boolean ready(ServerLevel level) {
        return level.dimension().identifier().equals(AoaLegacy.id("creeponia"))
                && bound != null && bound.profile.test(level);
    }

    @Override
    public MapCodec<CreeponiaPopulation> codec() {
        return CODEC;
    }

    /**
     * Returns false only when the level, the generator or ready rules the chunk out; otherwise it
     * returns true even when nothing was placed.
     */
    @Override
    public boolean place(WorldGenLevel root, ChunkGenerator generator, RandomSource ignored, BlockPos rawOrigin) {
        if (!(root instanceof WorldGenRegion region) || !(generator instanceof CreeponiaChunkGenerator)
                || !ready(root.getLevel())) return false;
        // floorDiv keeps negative coordinates in the right chunk: x = -1 gives chunk -1 and origin
        // -16, where plain division would give chunk 0.
        int chunkX = Math.floorDiv(rawOrigin.getX(), 16);
        int chunkZ = Math.floorDiv(rawOrigin.getZ(), 16);
        BlockPos chunkOrigin = new BlockPos(chunkX * 16, 0, chunkZ * 16);
        QuarkPending.observeFreshChunk(root, chunkOrigin);
        // Per-chunk seed derived from the world seed and chunk coordinates
        Random random = new Random(root.getSeed());
        // Dividing and multiplying by 2 and then adding 1 makes each multiplier odd. Because +
        // binds tighter than ^, the whole sum is XORed with the world seed.
        long rawSeed = chunkX * (random.nextLong() / 2L * 2L + 1L)
                + chunkZ * (random.nextLong() / 2L * 2L + 1L) ^ root.getSeed();
        random.setSeed(rawSeed);
        Block ground = CreeponiaBlocks.get("creeponia_grass");
        // Structure centres and tree samples are measured from one block inside the chunk corner.
        int x = chunkOrigin.getX() + 1;
        int z = chunkOrigin.getZ() + 1;
        // At most one structure per chunk: the loop breaks after the first rule that wins its
        // 1-in-divisor roll, even if the surface test then fails. Earlier rules come first, so
        // CreeponiaBank is tried only when the three rolls before it all miss.
        for (Planned rule : ROLLS) {
            if (random.nextInt(rule.divisor) != 0) continue;
            // The centre lies in [x, x + jitter), and the ground is tested at the centre shifted
            // by testX and testZ; for CreeperHQ the centre is within 6 blocks and the test point
            // is 9 and 10 blocks beyond it.
            int centerX = x + random.nextInt(rule.jitter);
            int centerZ = z + random.nextInt(rule.jitter);
            net.minecraft.core.BlockPos base = surface(region, centerX + rule.testX,
                    centerZ + rule.testZ);
            // base is the first block above the surface, so the block beneath it must be Creeponia
            // grass.
            if (base != null && root.getBlockState(base.below()).is(ground)) {
                BlockPos origin = new BlockPos(centerX, base.getY(), centerZ);
                Layout layout = bound.plans.get(rule.name);
                CompoundTag body = new CompoundTag();
                body.putString("layout", rule.name);
                body.putInt("revision", REVISION);
                // The yaw is drawn only for layouts with actors and stored in the payload, so
                // every actor paste spawns gets the same yaw.
                if (!layout.actors.isEmpty()) body.putFloat("actor_yaw", random.nextFloat() * 360.0F);
                // rawSeed becomes the request seed, which paste uses to seed the geometry
                // selection.
                QuarkPending.enqueue(root, QUEUE, origin, rawSeed, body, bounds(layout, origin));
            }
            break;
        }
        // Until the structure authority is complete, the chunk gets no trees, but place still
        // reports success.
        if (!StructureAuthority.current(root.getLevel()).complete()) return true;
        // Reseeding makes the tree positions depend only on the chunk, not on how many values the
        // structure rolls used.
        random.setSeed(rawSeed);
        for (int index = 0; index < 7; index++) {
            // Offsets of 3 to 18 from x (itself chunk origin + 1) reach up to 19 blocks past the
            // origin, into neighbouring chunks; surface returns null for columns outside the write
            // zone.
            net.minecraft.core.BlockPos base = surface(region, x + random.nextInt(16) + 3,
                    z + random.nextInt(16) + 3);
            if (base != null && root.getBlockState(base.below()).is(ground)) {
                // The tree reads blocks through a lookup that returns null for any position fresh
                // rejects, so it sees only writable, not yet finished chunks.
                Map<BlockPos, BlockState> targets = new CreeponiaTree(position -> fresh(region, position) ? root.getBlockState(position) : null, random).select(base);
                // The whole tree is skipped if its enclosing box conflicts with an abyssal
                // feature. Flag 2 notifies clients without neighbour updates.
                if (!targets.isEmpty() && !StructureAuthority.abyssalFeatureConflict(root,
                        net.minecraft.world.level.levelgen.structure.BoundingBox.encapsulatingPositions(targets.keySet()).orElseThrow())) for (var entry : targets.entrySet())
                    root.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS);
            }
        }
        return true;
    }

    /**
     * Null when the column is outside the write zone (checked at y = 64) or when the surface block
     * or the block below it is outside build height.
     */
    private static net.minecraft.core.BlockPos surface(WorldGenRegion root, int x, int z) {
        if (!root.isWithinWriteZone(new net.minecraft.core.BlockPos(x, 64, z))) return null;
        int y = root.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
        net.minecraft.core.BlockPos first = new net.minecraft.core.BlockPos(x, y, z);
        return root.isOutsideBuildHeight(first) || root.isOutsideBuildHeight(first.below()) ? null : first;
    }

    /**
     * True only for positions inside build height and the write zone whose chunk is not yet a full
     * LEVELCHUNK.
     */
    private static boolean fresh(WorldGenRegion region, net.minecraft.core.BlockPos position) {
        return !region.isOutsideBuildHeight(position) && region.isWithinWriteZone(position)
                && region.ensureCanWrite(position)
                && region.getChunk(position).getPersistedStatus().getChunkType()
                != ChunkType.LEVELCHUNK;
    }

    /**
     * All or nothing: any failed check returns 0 before a block is written. The order is: every
     * box position writable, geometry selected, targets checked, actors built, reservation taken,
     * targets checked again, then writes.
     */
    private static int paste(ServerLevel level, Layout layout, QuarkPending.Request queued) {
        if (layout == null || !ready(level) || !StructureAuthority.current(level).complete()
                || StructureAuthority.abyssalFeatureConflict(level, queued.bounds())) return 0;
        BlockPos origin = queued.origin();
        Map<BlockPos, BlockState> expected = new LinkedHashMap<>();
        Map<String, BlockState> palette = CreeponiaBlocks.palette();
        Set<Block> natural = CreeponiaBlocks.natural();
        BoundingBox target = bounds(layout, origin);
        // Every position in the layout box must be writable, not just the positions the geometry
        // selects.
        for (BlockPos position : BlockPos.betweenClosed(target.minX(), target.minY(),
                target.minZ(), target.maxX(), target.maxY(), target.maxZ()))
            if (level.isOutsideBuildHeight(position) || !QuarkPending.canWrite(level, position))
                return 0;
        // The Random is seeded from the request seed, so a given request always selects the same
        // blocks.
        Map<BlockPos, BlockState> selected = layout.geometry.select(origin, new Random(queued.seed()),
                level::getBlockState, palette::get);
        for (var entry : selected.entrySet()) {
            BlockState current = level.getBlockState(entry.getKey());
            // Refuses any target holding a block entity, any unbreakable block (negative destroy
            // speed) and any non-air block outside the natural set. The current state is kept for
            // the later recheck and for rollback.
            if (current.hasBlockEntity() || current.getDestroySpeed(level, entry.getKey()) < 0.0F
                    || !current.isAir() && !natural.contains(current.getBlock())) return 0;
            expected.put(entry.getKey(), current);
        }
        if (selected.isEmpty()) return 0;
        java.util.List<CreeponiaTraders.Trader> actors = new java.util.ArrayList<>();
        for (Actor actor : layout.actors) {
            CreeponiaTraders.Trader entity = CreeponiaTraders.type(actor.kind)
                    .create(level, EntitySpawnReason.STRUCTURE);
            // A trader type that cannot be created aborts the whole paste.
            if (entity == null) return 0;
            BlockPos position = origin.offset(actor.x, actor.y, actor.z);
            if (!QuarkPending.canWrite(level, position)) return 0;
            entity.setPos(position.getX(), position.getY(), position.getZ());
            entity.setYRot(queued.payload().getFloatOr("actor_yaw", 0.0F));
            entity.setPersistenceRequired();
            actors.add(entity);
        }
        // The reservation name comes from the lowercased layout key, for example
        // aoa3:creeponia/creeperhq.
        var reservation = AuxiliaryReservations.reserveFullyGenerated(level,
                "aoa3:creeponia/" + layout.key.toLowerCase(Locale.ROOT), queued.bounds());
        if (reservation.isEmpty()) return 0;
        // Targets are compared by state identity with the captured states; any change since
        // capture aborts before writing.
        for (var entry : expected.entrySet())
            if (!QuarkPending.canWrite(level, entry.getKey())
                    || level.getBlockState(entry.getKey()) != entry.getValue()) return 0;
        List<BlockPos> changed = new ArrayList<>();
        List<Entity> spawned = new ArrayList<>();
        try {
            for (var entry : selected.entrySet()) {
                // Positions already in the wanted state are skipped, so they are never counted in
                // changed or rolled back.
                if (expected.get(entry.getKey()) == entry.getValue()) continue;
                if (level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS))
                    changed.add(entry.getKey());
                else throw new IllegalStateException(
                        "Original Creeponia block update refused at " + entry.getKey());
            }
            for (Entity actor : actors) {
                if (level.addFreshEntity(actor)) spawned.add(actor);
                else throw new IllegalStateException("Creeponia original actor spawn failed");
            }
            // The reservation is completed only after every block and actor has been placed.
            AuxiliaryReservations.complete(level.getServer(), reservation.get().id());
        } catch (RuntimeException failure) {
            // Roll back everything placed so far before rethrowing
            for (Entity actor : spawned) actor.discard();
            // Reverse order restores blocks in the opposite order to how they were written.
            for (BlockPos position : changed.reversed())
                level.setBlock(position, expected.get(position), Block.UPDATE_CLIENTS);
            throw failure;
        }
        return changed.size();
    }

    /**
     * Actor offsets are added to the cell positions so the local box also covers actors. A missing
     * resource, an unmatched entity id or an empty position list throws.
     */
    private static Layout layout(String name) {
        String path = "/assets/aoa3/lane3-layouts/creeponia/" + name + ".json";
        try (InputStream stream = Objects.requireNonNull(
                CreeponiaPopulation.class.getResourceAsStream(path))) {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream,
                    StandardCharsets.UTF_8)).getAsJsonObject();
            List<BlockPos> bounds = new ArrayList<>();
            for (JsonElement cell : root.getAsJsonArray("cells")) {
                JsonArray values = cell.getAsJsonArray();
                bounds.add(new BlockPos(values.get(0).getAsInt(), values.get(1).getAsInt(),
                        values.get(2).getAsInt()));
            }
            List<Actor> actors = new ArrayList<>();
            for (JsonElement element : root.getAsJsonArray("original_actors")) {
                JsonObject object = element.getAsJsonObject();
                // Only the first entity id is used, matched against "aoa3:" plus each kind's id.
                String id = object.getAsJsonArray("entity_ids").get(0).getAsString();
                CreeponiaTraders.Kind kind = Arrays.stream(CreeponiaTraders.Kind.values())
                        .filter(value -> id.equals("aoa3:" + value.id)).findFirst().orElseThrow();
                JsonArray offset = object.getAsJsonArray("final_offset");
                BlockPos position = new BlockPos(offset.get(0).getAsInt(), offset.get(1).getAsInt(),
                        offset.get(2).getAsInt());
                bounds.add(position);
                actors.add(new Actor(kind, position.getX(), position.getY(), position.getZ()));
            }
            return new Layout(name, Lane3StructureGeometry.load(root), BoundingBox.encapsulatingPositions(bounds)
                    .orElseThrow(), List.copyOf(actors));
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    /**
     * Shifts the local box by the origin: local min (-2, 0, -3) at origin (100, 64, 200) gives min
     * (98, 64, 197).
     */
    private static BoundingBox bounds(Layout layout, BlockPos origin) {
        return new BoundingBox(layout.local.minX() + origin.getX(),
                layout.local.minY() + origin.getY(), layout.local.minZ() + origin.getZ(),
                layout.local.maxX() + origin.getX(), layout.local.maxY() + origin.getY(),
                layout.local.maxZ() + origin.getZ());
    }

    private record Layout(String key, Lane3StructureGeometry geometry, BoundingBox local,
                          List<Actor> actors) {}

    private record Actor(CreeponiaTraders.Kind kind, int x, int y, int z) {}

    private record Planned(String name, int divisor, int jitter, int testX, int testZ) {}

    private record Bound(Predicate<ServerLevel> profile, Map<String, Layout> plans) {}

    /**
     * Order matters: place tries these rules in this order and stops at the first roll that
     * succeeds.
     */
    private static final List<Planned> ROLLS = List.of(
            new Planned("CreeperHQ", 700, 6, 9, 10),
            new Planned("CreeponianLottoStand", 300, 16, 3, 3),
            new Planned("ExplosivesTower", 300, 16, 3, 3),
            new Planned("CreeponiaBank", 300, 16, 6, 6));
}
