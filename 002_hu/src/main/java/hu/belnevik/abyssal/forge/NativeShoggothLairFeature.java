/*
 * Overworld feature that places Shoggoth lairs in swamp biomes and in river biomes that are not
 * also oceans. place picks a surface point and rolls for rarity; generate settles the point on
 * solid ground and builds a write plan from one of three JSON templates. On a real ServerLevel the
 * plan is committed at once. Otherwise it is queued in PENDING, and drain later rechecks chunk
 * readiness, player distance and the source conditions before committing. commit enforces a
 * 100-block spacing against NativeShoggothLairData and records each new lair there.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.phys.AABB;

/**
 * Swamp and river Shoggoth lair feature.
 */
public record NativeShoggothLairFeature() implements Feature {

    public static final MapCodec<NativeShoggothLairFeature> CODEC = MapCodec.unit(new NativeShoggothLairFeature());

    public MapCodec<NativeShoggothLairFeature> codec() { return CODEC; }

    public static final TagKey<Biome> SWAMPS = TagKey.create(
            Registries.BIOME, Identifier.parse("abyssalcraft:coralium_swamps"));
    public static final TagKey<Biome> RIVERS = TagKey.create(
            Registries.BIOME, Identifier.parse("minecraft:is_river"));
    public static final TagKey<Biome> OCEANS = TagKey.create(
            Registries.BIOME, Identifier.parse("minecraft:is_ocean"));

    /**
     * Missing template resources give an empty array, which makes generate return false; read
     * errors become IllegalStateException.
     */
    public static JsonArray template(int variant) {
        try (InputStream in = NativeShoggothLairFeature.class.getResourceAsStream(
                "/META-INF/abyssal-shoggoth-lair-" + variant + ".json")) {
            if (in == null)
                return new JsonArray();
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException ex) { throw new IllegalStateException(ex); }
    }

    /**
     * Each template entry is [dx, dy, dz, id] relative to the transformed origin. Unknown ids, and
     * statues that lose their roll, become monolith stone.
     */
    public static NativeShoggothWritePlan plan(int variant, BlockPos transformed, RandomSource random) {
        NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
        for (var elem : template(variant)) {
            var v = elem.getAsJsonArray();
            BlockPos p = transformed.offset(v.get(0).getAsInt(), v.get(1).getAsInt(), v.get(2).getAsInt());
            String id = v.get(3).getAsString();
            BlockState s = NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState();
            if (id.equals("air")) s = Blocks.AIR.defaultBlockState();
            else if (id.equals("monolithpillar")) s = NativeShoggoths.PILLAR.get().defaultBlockState();
            else if (id.startsWith("bm")) s = NativeShoggoths.BIOMASS.get().defaultBlockState();
            else if (id.startsWith("statue") && random.nextInt(10) >= 6) {
                // One statue in five is taken from STATUES and the rest from DECORATIVE; god picks
                // index 0..6 of the chosen list.
                boolean active = random.nextInt(5) == 0; int god = random.nextInt(7);
                // For variant 1 the text after "statue" must parse as an int: "statue3" faces EAST
                // and "statue7" faces WEST. Variant 2 maps statue1 to EAST, statue2 to SOUTH and
                // everything else to WEST; any other variant faces SOUTH.
                Direction f = variant == 1 ? (Integer.parseInt(id.substring(6)) <= 4 ? Direction.EAST : Direction.WEST)
                        : variant == 2 ? (id.equals("statue1") ? Direction.EAST : id.equals("statue2") ? Direction.SOUTH : Direction.WEST)
                        : Direction.SOUTH;
                s = (active ? NativeShoggoths.STATUES : NativeShoggoths.DECORATIVE).get(god).get().defaultBlockState()
                        .setValue(NativeShoggothStatueBlock.FACING, f);
            }
            plan.put(p, s);
        }
        return plan;
    }

    @Override public boolean place(WorldGenLevel world, ChunkGenerator generator,
                                RandomSource random, BlockPos origin) {
        if (!world.getLevel().dimension().equals(Level.OVERWORLD)) return false;
        // Snaps to the chunk corner with floorDiv, so x=-5 gives x0=-16.
        int x0 = Math.floorDiv(origin.getX(), 16) * 16;
        int z0 = Math.floorDiv(origin.getZ(), 16) * 16;
        // Picks x in x0+8..x0+23 and z in x0's partner range z0+28..z0+29, then takes the
        // world-surface height at that column.
        BlockPos p = world.getHeightmapPos(Heightmap.Types.WORLD_SURFACE,
                new BlockPos(x0 + random.nextInt(16) + 8, 0, z0 + random.nextInt(2) + 28));
        Holder<Biome> biome = world.getBiome(p);
        boolean swamp = biome.is(SWAMPS);
        boolean river = biome.is(RIVERS) && !biome.is(OCEANS);
        if (!swamp && !river) return false;
        // Rarity roll: 1 in 35 for swamps and 1 in 30 for rivers.
        if (random.nextInt(swamp ? 35 : 30) != 0) return false;
        // The blocks 13, 20 and 27 blocks north of the point must all be non-empty.
        if (world.isEmptyBlock(p.north(13)) || world.isEmptyBlock(p.north(20)) || world.isEmptyBlock(p.north(27))) return false;
        // Variant is 1, 2 or 3.
        return generate(world, random, p, random.nextInt(3) + 1);
    }

    /**
     * Synchronized on the class, so concurrent generation calls run one at a time.
     */
    public static synchronized boolean generate(WorldGenLevel world, RandomSource random,
                                                BlockPos surface, int variant) {
        BlockPos p = surface;
        while (world.isEmptyBlock(p) && p.getY() > world.getMinY() + 2) p = p.below();
        if (p.getY() <= world.getMinY() + 1) return false;
        BlockState under = world.getBlockState(p);
        if (under.is(BlockTags.LEAVES) || under.is(BlockTags.LOGS) || under.is(Blocks.VINE) || under.is(Blocks.CACTUS))
            return false;
        // When the ground block holds fluid, climbs until the block above is empty, so the lair
        // rests on the fluid's top.
        if (!under.getFluidState().isEmpty())
            while (!world.isEmptyBlock(p.above()) && p.getY() < world.getMaxY() - 1) p = p.above();
        // Index 0 is never used because variant is 1..3. Variant 1 moves the origin 27 blocks
        // north and, like the others, 6 west and 9 down.
        int[] yOffset = {0, 27, 21, 19};
        BlockPos origin = p.offset(-6, -9, -yOffset[variant]);
        NativeShoggothWritePlan plan = plan(variant, origin, random);
        if (plan.writes.isEmpty()) return false;
        // A WorldGenLevel that is not a ServerLevel is queued instead of written. true is returned
        // even though nothing is placed yet, and the queue is capped at 2048 entries.
        if (!(world instanceof ServerLevel server)) {
            if (PENDING.size() >= 2048) return false;
            PENDING.add(new Pending(world.getLevel(), p.immutable(), origin.immutable(), surface.immutable(),
                    plan, Map.of(), random.nextLong(), 0));
            return true;
        }
        if (playerNear(server, plan)) return false;
        return commit(server, p, origin, plan, random);
    }

    /**
     * surface is the settled ground position, and selectionSurface is the heightmap point that was
     * picked. seed rebuilds the random source used at commit, and waited counts how many drains
     * found dependencies not ready.
     */
    private record Pending(ServerLevel level, BlockPos surface, BlockPos origin, BlockPos selectionSurface,
                           NativeShoggothWritePlan plan,
                           Map<BlockPos, BlockState> before, long seed, int waited) {}
    private static final Queue<Pending> PENDING = new ConcurrentLinkedQueue<>();

    private static boolean commit(ServerLevel server, BlockPos surface, BlockPos origin,
                                  NativeShoggothWritePlan plan, RandomSource random) {
        // Stored entries are plan origins but are compared against the new lair's surface
        // position, horizontally only. Existing offsets of 60 and 80 give 3600+6400=10000, which
        // is within the limit and rejected.
        var data = server.getDataStorage().computeIfAbsent(NativeShoggothLairData.TYPE);
        for (var existing : data.positions) {
            double dx = existing.getX() - surface.getX();
            double dz = existing.getZ() - surface.getZ();
            if (dx * dx + dz * dz <= 10000) return false;
        }
        // The lair is recorded only when apply succeeds; setDirty makes sure the new entry is
        // saved.
        if (!plan.apply(server)) return false;
        data.positions.add(origin);
        data.setDirty();
        // Every biomass block entity created by the plan gets a random cooldown of 0..99.
        for (BlockPos p : plan.writes.keySet())
            if (server.getBlockEntity(p) instanceof NativeShoggothBiomass b) b.cooldown(random.nextInt(100));
        return true;
    }

    /**
     * Drops the queued lairs that belong to the given server.
     */
    public static void clear(MinecraftServer server) { PENDING.removeIf(p -> p.level.getServer() == server); }

    /**
     * Requeued copy with waited increased by one; drain stops requeuing after 2400 waits.
     */
    private static Pending later(Pending p) {
        return new Pending(p.level, p.surface, p.origin, p.selectionSurface, p.plan, Map.of(), p.seed, p.waited + 1);
    }

    /**
     * Ready means every chunk under the bounds padded by 8 blocks is loaded, and so is every chunk
     * those chunks' structure references point to. getChunkNow never loads anything.
     */
    private static boolean dependenciesReady(Pending p) {
        var bounds = p.plan.bounds();
        for (int x = Math.floorDiv(bounds.minX() - 8, 16); x <= Math.floorDiv(bounds.maxX() + 8, 16); x++)
            for (int z = Math.floorDiv(bounds.minZ() - 8, 16); z <= Math.floorDiv(bounds.maxZ() + 8, 16); z++) {
                var chunk = p.level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) return false;
                for (var refs : chunk.getAllReferences().values())
                    for (var it = refs.iterator(); it.hasNext();) {
                        var at = ChunkPos.unpack(it.nextLong());
                        if (p.level.getChunkSource().getChunkNow(at.x(), at.z()) == null) return false;
                    }
            }
        return true;
    }

    private static boolean playerNear(Pending p) {
        return playerNear(p.level, p.plan);
    }

    /**
     * Max corners get +1 so the block-inclusive bounds become a full AABB. The box is then
     * inflated by 32 blocks in every direction, so a player within 32 blocks of the lair blocks
     * it.
     */
    private static boolean playerNear(ServerLevel level, NativeShoggothWritePlan plan) {
        var b = plan.bounds();
        AABB box = new AABB(
                b.minX(), b.minY(), b.minZ(), b.maxX() + 1, b.maxY() + 1, b.maxZ() + 1).inflate(32);
        return level.players().stream().anyMatch(x -> box.contains(x.position()));
    }

    /**
     * Repeats place's biome, north-block and dimension checks and generate's ground search on the
     * live level, without the rarity roll. The current heightmap must still equal the stored
     * selection, and the settled position must match the stored surface.
     */
    private static boolean sourceConditionsStillHold(Pending p) {
        // Recheck only the source predicate that selected/transformed the plan.
        var level = p.level;
        var selection = p.selectionSurface;
        if (!level.dimension().equals(Level.OVERWORLD)) return false;
        BlockPos currentSurface = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE,
                new BlockPos(selection.getX(), 0, selection.getZ()));
        if (!currentSurface.equals(selection)) return false;
        Holder<Biome> biome = level.getBiome(selection);
        boolean swamp = biome.is(SWAMPS), river = biome.is(RIVERS) && !biome.is(OCEANS);
        if (!swamp && !river) return false;
        if (level.isEmptyBlock(selection.north(13)) || level.isEmptyBlock(selection.north(20))
                || level.isEmptyBlock(selection.north(27))) return false;
        BlockPos source = selection;
        while (level.isEmptyBlock(source) && source.getY() > level.getMinY() + 2) source = source.below();
        if (source.getY() <= level.getMinY() + 1) return false;
        BlockState under = level.getBlockState(source);
        if (under.is(BlockTags.LEAVES) || under.is(BlockTags.LOGS) || under.is(Blocks.VINE)
                || under.is(Blocks.CACTUS)) return false;
        if (!under.getFluidState().isEmpty())
            while (!level.isEmptyBlock(source.above()) && source.getY() < level.getMaxY() - 1)
                source = source.above();
        return source.equals(p.surface);
    }

    /**
     * Handles at most min(4, size) queued entries per call. Entries from another server, entries
     * with a player nearby and entries whose source conditions changed are polled and not
     * requeued, so they are dropped. Entries whose dependencies are not ready go to the back of
     * the queue.
     */
    public static void drain(MinecraftServer server) {
        // At most four pending lairs are handled per call.
        for (int i = Math.min(4, PENDING.size()); i-- > 0;) {
            Pending p = PENDING.poll(); if (p == null) return;
            if (p.level.getServer() != server) continue;
            if (!dependenciesReady(p)) { if (p.waited < 2400) PENDING.add(later(p)); continue; }
            if (playerNear(p)) continue;
            if (!sourceConditionsStillHold(p)) continue;
            // Snapshot the target blocks; skip if a chunk is unloaded or a block entity is in the way.
            LinkedHashMap<BlockPos, BlockState> base = new LinkedHashMap<>();
            boolean safe = true;
            for (BlockPos bp : p.plan.writes.keySet()) {
                // Only chunks that are already loaded are read, so snapshotting never triggers
                // chunk loading.
                var chunk = p.level.getChunkSource().getChunkNow(Math.floorDiv(bp.getX(), 16), Math.floorDiv(bp.getZ(), 16));
                if (chunk == null || p.level.getBlockEntity(bp) != null) { safe = false; break; }
                base.put(bp, chunk.getBlockState(bp));
            }
            // Player distance is checked again, and the live states must equal the snapshot.
            // commit gets a random source rebuilt from the stored seed, so the biomass cooldowns
            // come from that seed.
            if (safe && !playerNear(p) && base.entrySet().stream().allMatch(e -> p.level.getBlockState(e.getKey()).equals(e.getValue())))
                commit(p.level, p.surface, p.origin, p.plan, RandomSource.create(p.seed));
        }
    }
}
