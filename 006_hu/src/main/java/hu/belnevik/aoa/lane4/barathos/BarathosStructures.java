/*
 * Places Barathos landmarks and authored rock layouts into freshly generated chunks in two phases.
 * During chunk population, populate rolls at most one landmark per chunk, picks its origin, chest
 * mask, chest loot seeds and actor yaw, and queues them as a small payload through QuarkPending
 * under one kind; rock admissions are queued the same way with an empty payload. Later the
 * registered handler rebuilds the full block plan from that payload and the layouts loaded at
 * install, checks it against the live level, and writes it, rolling back on failure. install must
 * run once before anything else, because populate and the handler read the shared layouts and
 * settings.
 */
package hu.belnevik.aoa.lane4.barathos;

import com.google.gson.JsonParser;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.lane4.LaneFreshPopulation;
import hu.belnevik.structureauthority.AuxiliaryReservations;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/** Fresh-chunk landmark placement. */
public final class BarathosStructures {
    /**
     * Queue kind under which every request from this class is enqueued and dispatched back to the
     * handler registered in install.
     */
    private static final String KIND = "aoa3:barathos_original_unit_v1";
    private static final String ROOT = "/aoa3/lane4/barathos/";
    private static final ResourceKey<LootTable> CASTLE_LOOT =
        ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id("structures/baroncastle/general"));
    private static final Set<String> LANDMARKS =
        Set.of("BaronessArena", "HiveNest", "BaronCastle", "BaronessHouse");
    /**
     * Block paths in the aoa3 namespace that commit may overwrite; any other non-air, non-lava
     * block at a target position rejects the whole placement.
     */
    private static final Set<String> NATURAL = Set.of(
        "baron_ground", "baron_stone", "barathos_hellstone",
        "varsium_ore", "baronyte_ore", "blazium_ore");
    /**
     * Null until install finishes; populate treats null as disabled. It is written last in
     * install, so a thread that reads a non-null value through this volatile also sees layouts.
     */
    private static volatile Settings active;
    /**
     * Written once in install, before active, and read-only afterwards.
     */
    private static Map<String, Layout> layouts;

    /**
     * Each chance is a one-in-N roll used by draw; zero disables that landmark and negatives are
     * rejected at construction.
     */
    public record Settings(int arena, int nest, int castle, int house) {
        public Settings {
            if (arena < 0 || nest < 0 || castle < 0 || house < 0) {
                throw new IllegalArgumentException("Negative original Barathos structure chance");
            }
        }
        public static Settings originalDefaults() { return new Settings(1400, 900, 950, 975); }
    }

    private record Cell(BlockPos relative, BlockState state, int toggle) {}
    /**
     * seedOrder lists relative chest positions in the order loot seeds are drawn and consumed;
     * lottoman is the relative actor spawn or null; replaces selects later-cell-wins writes and
     * full replacement in commit.
     */
    private record Layout(List<Cell> cells, List<BlockPos> seedOrder, BlockPos lottoman, boolean replaces) {}
    /**
     * Absolute writes in cell order, loot seed per absolute chest position, absolute actor
     * position or null, and the box enclosing all writes.
     */
    private record Plan(Map<BlockPos, BlockState> writes, Map<BlockPos, Long> lootSeeds,
        BlockPos lottoman, float yaw, BoundingBox bounds, boolean replaces) {}

    private BarathosStructures() {}

    /**
     * Loads all sixteen layouts up front, so a missing or malformed resource fails startup instead
     * of chunk generation.
     */
    public static synchronized void install(Settings settings) {
        // A second call throws before anything is reloaded or registered again.
        if (active != null) throw new IllegalStateException("Duplicate Barathos queue adapter");
        var loaded = new LinkedHashMap<String, Layout>();
        for (var name : LANDMARKS) loaded.put(name, load(ROOT + "landmarks/" + name + ".json", true));
        for (int i = 1; i <= 4; i++) {
            var name = "smallbaronrock" + i;
            loaded.put(name, load(ROOT + "authored-ambient-layouts/" + name + ".json", false));
        }
        for (int i = 1; i <= 8; i++) {
            var name = "baronrock" + i;
            loaded.put(name, load(ROOT + "authored-ambient-layouts/" + name + ".json", false));
        }
        layouts = Map.copyOf(loaded);
        // validate and commit both rebuild the plan from the stored payload, so nothing besides
        // that payload and the request has to persist between queueing and commit.
        QuarkPending.registerKind(KIND, new QuarkPending.Handler() {
            public boolean validate(ServerLevel level, QuarkPending.Request request) {
                return BarathosAccess.available(level) && decode(request) != null;
            }
            public int commit(ServerLevel level, QuarkPending.Request request) {
                var plan = decode(request);
                return plan == null ? 0 : BarathosStructures.commit(level, request, plan);
            }
        });
        // Rocks carry no chest mask, seeds or yaw, so an empty payload decodes to mask 0 with no
        // loot.
        BarathosRegistration.bindRockAdmission((region, selection) -> retain(region,
            selection.name(), selection.origin(), new CompoundTag(), selection.bounds()));
        BarathosRegistration.bindOreAdmission((level, box) -> BarathosAccess.available(level)
            && StructureAuthority.current(level).complete()
            && !StructureAuthority.abyssalFeatureConflict(level, box));
        active = Objects.requireNonNull(settings);
    }

    /**
     * Returns true only when a landmark was queued. The draws run in a fixed order and the first
     * that hits decides the chunk: if its ground or queue check then fails, the later landmarks
     * are not tried.
     */
    static boolean populate(WorldGenRegion region, int chunkX, int chunkZ) {
        var settings = active;
        if (settings == null || !BarathosAccess.available(region.getLevel())) return false;
        // Column one cell inside the chunk's minimum corner; for chunkX 2 this is x = 33, and the
        // arena probe at x + 15 lands on column 48, the first column of the next chunk.
        int x = (chunkX << 4) + 1, z = (chunkZ << 4) + 1;
        QuarkPending.observeFreshChunk(region, new BlockPos(x, 0, z));
        // Seeded from the world seed and chunk coordinates, so the same chunk always rolls the
        // same landmark, offsets, mask and seeds.
        var random = LaneFreshPopulation.random(region.getSeed(), chunkX, chunkZ);
        if (draw(random, settings.arena())) {
            // Surface height minus one is the topmost solid block; an out-of-zone probe returns
            // -1, giving y = -2, which ground rejects.
            int y = height(region, x + 15, z + 15) - 1;
            return ground(region, x + 15, y, z + 15, true)
                && select(region, "BaronessArena", new BlockPos(x, y + 1, z), random);
        }
        if (draw(random, settings.nest())) {
            // Origin offsets differ per landmark: 0 to 9 for the nest, 0 to 14 and 0 to 13 for the
            // castle, 0 to 9 and 0 to 10 for the house. Each draw consumes the random source, so
            // the draw order fixes every later value.
            int originX = x + random.nextInt(10);
            int originZ = z + random.nextInt(10);
            int y = height(region, originX + 9, originZ + 11) - 1;
            return ground(region, originX, y, originZ, false)
                && select(region, "HiveNest", new BlockPos(originX, y, originZ), random);
        }
        if (draw(random, settings.castle())) {
            int originX = x + random.nextInt(15);
            int originZ = z + random.nextInt(14);
            int y = height(region, originX + 7, originZ + 15) - 1;
            return ground(region, originX, y, originZ, false)
                && select(region, "BaronCastle", new BlockPos(originX, y, originZ), random);
        }
        if (draw(random, settings.house())) {
            int originX = x + random.nextInt(10), originZ = z + random.nextInt(11);
            int y = height(region, originX + 10, originZ + 9) - 1;
            return ground(region, originX + 10, y, originZ + 9, false)
                && select(region, "BaronessHouse", new BlockPos(originX, y + 1, originZ), random);
        }
        return false;
    }

    /**
     * Returns -1 instead of querying columns outside the region's write zone.
     */
    private static int height(WorldGenRegion region, int x, int z) {
        var probe = new BlockPos(x, 0, z);
        return region.isWithinWriteZone(probe)
            ? region.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) : -1;
    }
    /**
     * The arena alone also accepts baron_stone; every landmark requires the ground block to lie in
     * the write zone.
     */
    private static boolean ground(WorldGenRegion region, int x, int y, int z, boolean allowStone) {
        var pos = new BlockPos(x, y, z);
        if (y < 0 || !region.isWithinWriteZone(pos)) return false;
        var id = BuiltInRegistries.BLOCK.getKey(region.getBlockState(pos).getBlock());
        return id.equals(AoaLegacy.id("baron_ground"))
            || (allowStone && id.equals(AoaLegacy.id("baron_stone")));
    }
    /**
     * One-in-chance roll; a zero chance returns false without consuming a random value, which
     * shifts every later draw in that chunk.
     */
    private static boolean draw(Random random, int chance) {
        return chance > 0 && random.nextInt(chance) == 0;
    }
    /**
     * Draws the per-instance random choices into the payload, then builds the plan once only to
     * obtain its bounds for the queue entry.
     */
    private static boolean select(WorldGenRegion region, String layoutName, BlockPos origin,
            Random random) {
        var payload = new CompoundTag();
        var layout = layouts.get(layoutName);
        if (!layout.seedOrder().isEmpty()) {
            int mask = 0;
            // Four independent bits, one per toggle value 1 to 4, giving a mask from 0 to 15.
            for (int i = 0; i < 4; i++) if (random.nextBoolean()) mask |= 1 << i;
            payload.putInt("chestMask", mask);
            var seeds = new ArrayList<Long>();
            // The mask can remove toggled chest cells, so seeds are drawn only for seed-order
            // positions that are still chests; plan later requires exactly this count.
            var scratch = writes(layout, origin, mask);
            for (var source : layout.seedOrder())
                if (scratch.get(origin.offset(source)) != null
                        && scratch.get(origin.offset(source)).is(Blocks.CHEST)) seeds.add(random.nextLong());
            payload.putLongArray("chestSeeds", seeds.stream().mapToLong(Long::longValue).toArray());
        }
        // Yaw in [0, 360), matching the range plan accepts.
        if (layout.lottoman() != null) payload.putFloat("actorYaw", random.nextFloat() * 360.0f);
        var plan = plan(layoutName, origin, payload);
        return plan != null && retain(region, layoutName, origin, payload, plan.bounds());
    }

    private static boolean retain(WorldGenRegion region, String layoutName, BlockPos origin,
            CompoundTag payload, BoundingBox bounds) {
        // Requests whose bounds leave the region's vertical range are dropped. The layout and
        // format keys are added here, so rock admissions get them too.
        if (!BarathosAccess.available(region.getLevel())
                || bounds.minY() < region.getMinY() || bounds.maxY() > region.getMaxY()) return false;
        payload.putString("layout", layoutName);
        payload.putInt("format", 1);
        return QuarkPending.enqueue(region, KIND, origin, 0L, payload, bounds);
    }

    /**
     * Null means a malformed or stale request: wrong format, unknown layout, bad mask, seed count
     * or yaw, or bounds that no longer match those stored at enqueue time, for example because the
     * layout resource changed.
     */
    private static Plan decode(QuarkPending.Request request) {
        var payload = request.payload();
        if (payload.getIntOr("format", 0) != 1) return null;
        var plan = plan(payload.getStringOr("layout", ""), request.origin(), payload);
        return plan == null || !plan.bounds().equals(request.bounds()) ? null : plan;
    }

    /**
     * With replaces, a later cell at the same position overwrites an earlier one; otherwise the
     * first cell wins. Insertion order is also the write order in commit.
     */
    private static Map<BlockPos, BlockState> writes(Layout layout, BlockPos origin, int chestMask) {
        var result = new LinkedHashMap<BlockPos, BlockState>();
        for (var cell : layout.cells()) {
            // A non-zero toggle ties the cell to one bit of the chest mask.
            if (cell.toggle() != 0 && (chestMask & (1 << (cell.toggle() - 1))) == 0) continue;
            if (layout.replaces()) result.put(origin.offset(cell.relative()), cell.state());
            else result.putIfAbsent(origin.offset(cell.relative()), cell.state());
        }
        return result;
    }

    /**
     * Pure function of layout, origin and payload, so select and decode rebuild identical plans
     * from the same inputs.
     */
    private static Plan plan(String layoutName, BlockPos origin, CompoundTag payload) {
        var layout = layouts.get(layoutName);
        if (layout == null) return null;
        int mask = payload.getIntOr("chestMask", 0);
        if (mask < 0 || mask > 0xF) return null;
        var writes = writes(layout, origin, mask);
        // Seeds are consumed in seedOrder for chest positions only; too few seeds returns null
        // inside the loop, and leftover seeds return null after it.
        long[] seeds = payload.getLongArray("chestSeeds").orElse(new long[0]);
        var lootSeeds = new LinkedHashMap<BlockPos, Long>();
        int nextSeed = 0;
        for (var source : layout.seedOrder()) {
            var target = origin.offset(source);
            var state = writes.get(target);
            if (state == null || !state.is(Blocks.CHEST)) continue;
            if (nextSeed == seeds.length) return null;
            lootSeeds.put(target, seeds[nextSeed++]);
        }
        if (nextSeed != seeds.length) return null;
        var actor = layout.lottoman() == null ? null : origin.offset(layout.lottoman());
        float yaw = payload.getFloatOr("actorYaw", 0.0f);
        if (!Float.isFinite(yaw) || yaw < 0.0f || yaw >= 360.0f) return null;
        // orElseThrow throws when the masked writes are empty, since no box can enclose zero
        // positions.
        var bounds = BoundingBox.encapsulatingPositions(writes.keySet()).orElseThrow();
        // The actor must spawn inside the written area.
        if (actor != null && !bounds.isInside(actor)) return null;
        return new Plan(writes, lootSeeds, actor, yaw, bounds, layout.replaces());
    }

    /**
     * Returns the number of positions written, or 0 when any precondition fails before the level
     * is touched; once writing starts, a failure restores the recorded old states and rethrows.
     */
    private static int commit(ServerLevel level, QuarkPending.Request request, Plan plan) {
        if (!level.getServer().isSameThread() || !BarathosAccess.available(level)
                || !StructureAuthority.current(level).complete()
                || StructureAuthority.abyssalFeatureConflict(level, plan.bounds())) return 0;
        // Refuses chests while the castle loot table is not loaded, so no chest is given a table
        // that resolves to nothing.
        if (!plan.lootSeeds().isEmpty() && level.getServer().reloadableRegistries()
                .getLootTable(CASTLE_LOOT) == LootTable.EMPTY) return 0;
        var expected = new LinkedHashMap<BlockPos, BlockState>();
        for (var position : plan.writes().keySet()) {
            // First pass: every target must be writable, hold no block entity, and be air, lava or
            // a NATURAL aoa3 block; old states are recorded for the recheck and rollback.
            if (!QuarkPending.canWrite(level, position) || level.getBlockEntity(position) != null) return 0;
            var old = level.getBlockState(position);
            var id = BuiltInRegistries.BLOCK.getKey(old.getBlock());
            if (!old.isAir() && !old.is(Blocks.LAVA)
                    && (!id.getNamespace().equals("aoa3") || !NATURAL.contains(id.getPath()))) return 0;
            expected.put(position, old);
        }
        Entity actor = null;
        if (plan.lottoman() != null) {
            var actorId = AoaLegacy.id("baron_lottoman");
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(actorId)) return 0;
            actor = BuiltInRegistries.ENTITY_TYPE.getValue(actorId).create(level, EntitySpawnReason.STRUCTURE);
            if (actor == null) return 0;
            var position = plan.lottoman();
            actor.snapTo(position.getX(), position.getY(), position.getZ(), plan.yaw(), 0.0f);
        }
        // Only replacing layouts reserve their bounds, under a key built from the lower-cased
        // layout name; failing to reserve aborts before any write.
        var replacement = plan.replaces() ? AuxiliaryReservations.reserveFullyGenerated(level,
            "aoa3:barathos/" + request.payload().getStringOr("layout", "").toLowerCase(Locale.ROOT),
            plan.bounds()) : Optional.<AuxiliaryReservations.Entry>empty();
        if (plan.replaces() && replacement.isEmpty()) return 0;
        // Second pass after the reservation: any target that changed since the first pass aborts
        // without writing.
        for (var entry : expected.entrySet())
            if (!QuarkPending.canWrite(level, entry.getKey()) || level.getBlockEntity(entry.getKey()) != null
                    || !level.getBlockState(entry.getKey()).equals(entry.getValue())) return 0;
        var written = new ArrayList<BlockPos>();
        try {
            for (var entry : plan.writes().entrySet()) {
                // Non-replacing layouts only fill positions that were air, leaving lava and
                // natural blocks in place.
                if (!plan.replaces() && !expected.get(entry.getKey()).isAir()) continue;
                // Recorded before setBlock, so a position whose write throws is still restored.
                written.add(entry.getKey());
                // A false return counts as failure only if the block still differs, since setting
                // an identical state can also return false. The flags send the change to clients
                // without neighbour updates.
                if (!level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE)
                        && !level.getBlockState(entry.getKey()).equals(entry.getValue()))
                    throw new IllegalStateException("Barathos placement rejected: " + entry.getKey());
                if (entry.getValue().is(Blocks.SPAWNER)) {
                    if (!(level.getBlockEntity(entry.getKey()) instanceof SpawnerBlockEntity spawner))
                        throw new IllegalStateException("Missing native castle spawner");
                    // The spawner's random is seeded from its packed position, so the same
                    // position always gives the same spawner setup.
                    spawner.setEntityId(BarathosCaveMobs.TYPES.get(BarathosCaveMobs.Kind.THARAFLY).get(),
                        RandomSource.create(entry.getKey().asLong()));
                    spawner.setChanged();
                }
            }
            for (var entry : plan.lootSeeds().entrySet()) {
                if (!(level.getBlockEntity(entry.getKey()) instanceof RandomizableContainerBlockEntity chest))
                    throw new IllegalStateException("Missing native castle chest");
                chest.setLootTable(CASTLE_LOOT, entry.getValue());
                chest.setChanged();
            }
            if (actor != null && !level.addFreshEntity(actor))
                throw new IllegalStateException("Baron Lottoman spawn rejected");
            // The reservation is marked complete only after every block, chest and the actor
            // succeeded.
            replacement.ifPresent(entry -> AuxiliaryReservations.complete(level.getServer(), entry.id()));
            return written.size();
        } catch (RuntimeException failure) {
            // Roll back everything written so far, newest first.
            if (actor != null) actor.discard();
            // Reverse order restores each position to the state seen in the first pass.
            for (var position : written.reversed()) level.setBlock(position,
                expected.get(position), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            throw failure;
        }
    }

    /**
     * Placements are [x, y, z, state] plus a toggle for landmarks; ambient layouts always get
     * toggle 0, no replacement and no toggle column read.
     */
    private static Layout load(String resource, boolean landmark) {
        try (var stream = BarathosStructures.class.getResourceAsStream(resource)) {
            if (stream == null) throw new IllegalStateException("Missing source landmark: " + resource);
            var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                .getAsJsonObject();
            var cells = new ArrayList<Cell>();
            for (var item : root.getAsJsonArray("placements")) {
                var values = item.getAsJsonArray();
                var pos = new BlockPos(values.get(0).getAsInt(), values.get(1).getAsInt(),
                    values.get(2).getAsInt());
                cells.add(new Cell(pos, state(values.get(3).getAsString()),
                    landmark ? values.get(4).getAsInt() : 0));
            }
            var seedOrder = new ArrayList<BlockPos>();
            if (root.has("chest_seed_order"))
                for (var item : root.getAsJsonArray("chest_seed_order")) {
                    var values = item.getAsJsonArray();
                    seedOrder.add(new BlockPos(values.get(0).getAsInt(), values.get(1).getAsInt(),
                        values.get(2).getAsInt()));
                }
            BlockPos actor = null;
            if (root.has("actor")) {
                var values = root.getAsJsonObject("actor").getAsJsonArray("relative_pos");
                actor = new BlockPos(values.get(0).getAsInt(), values.get(1).getAsInt(),
                    values.get(2).getAsInt());
            }
            // Landmark files must carry a replaces key; chest_seed_order and actor are optional
            // and default to empty and null.
            return new Layout(List.copyOf(cells), List.copyOf(seedOrder), actor,
                landmark && root.get("replaces").getAsBoolean());
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable Barathos source landmark", e);
        }
    }

    /**
     * Accepts a block id with at most one bracketed property, taken only from the four exact forms
     * below; any other suffix throws, so an unsupported property fails at load time.
     */
    private static BlockState state(String source) {
        String[] parts = source.split("\\[", 2);
        var id = Identifier.parse(parts[0]);
        if (!BuiltInRegistries.BLOCK.containsKey(id))
            throw new IllegalStateException("Unregistered Barathos state " + id);
        BlockState state = BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
        if (parts.length == 1) return state;
        return switch (parts[1]) {
            case "facing=east]" -> state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
            case "facing=west]" -> state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST);
            case "lit=false]" -> state.setValue(BlockStateProperties.LIT, false);
            case "type=bottom]" -> state.setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
            default -> throw new IllegalArgumentException("Unbound Barathos block property " + source);
        };
    }
}
