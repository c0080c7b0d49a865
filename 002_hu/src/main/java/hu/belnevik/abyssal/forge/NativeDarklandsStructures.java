/*
 * Generates darklands shrines, ritual grounds, houses and scion structures as a world-generation
 * feature. place applies the dimension and biome rules and picks a spot. attempt checks the ground
 * and rolls a 3% chance. materialize runs the chosen layout into a plan while recording every
 * random draw on a tape. On a ServerLevel the plan is committed at once unless a player is near;
 * otherwise it is queued in PENDING with its tape, and drain replays it against the live level on
 * later server ticks. That replay happens only once nearby chunks are loaded, the ground is
 * unchanged and no player is near.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public record NativeDarklandsStructures() implements Feature {
    /**
     * MapCodec.unit carries no fields, so every decoded instance is the same stateless feature.
     */
    public static final MapCodec<NativeDarklandsStructures> CODEC = MapCodec.unit(new NativeDarklandsStructures());
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    static final ForgeConfigSpec.BooleanValue ENABLED = BUILDER.define("generateDarklandsStructures", true);
    /**
     * Used as a nextInt bound, so a value of N gives a 1 in N chance per roll; a value of 1 makes
     * every roll pass.
     */
    static final ForgeConfigSpec.IntValue SHRINE = BUILDER.defineInRange("darkShrineSpawnRate", 10, 1, 100);
    static final ForgeConfigSpec.IntValue RITUAL = BUILDER.defineInRange("darkRitualGroundsSpawnRate", 10, 1, 100);
    /**
     * Entries must parse as identifiers, and they are compared as plain strings against the
     * dimension id in place.
     */
    static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLACKLIST = BUILDER.defineListAllowEmpty("structureGenDimensionBlacklist", List.of(), value -> value instanceof String string && Identifier.tryParse(string) != null);
    static final ForgeConfigSpec SPEC = BUILDER.build();
    static final TagKey<Biome> DARK = TagKey.create(Registries.BIOME, Identifier.parse("abyssalcraft:darklands"));
    static final Set<String> VANILLA = Set.of("minecraft:plains", "minecraft:forest", "minecraft:swamp", "minecraft:desert", "minecraft:snowy_slopes", "minecraft:snowy_plains", "minecraft:dark_forest", "minecraft:birch_forest", "minecraft:taiga");
    /**
     * SHRINES, RITUALS, HOUSES and MISC below pick from this list by index, so reordering it
     * silently changes those groups.
     */
    static final List<Layout> ALL = List.of(NativeDarklandsLayoutPlan::AChouse1, NativeDarklandsLayoutPlan::AChouse2,
            NativeDarklandsLayoutPlan::ACscion1, NativeDarklandsLayoutPlan::ACscion2,
            NativeDarklandsLayoutPlan::StructureRitualGrounds, NativeDarklandsLayoutPlan::StructureCircularShrine,
            NativeDarklandsLayoutPlan::StructureCircularShrineColumns, NativeDarklandsLayoutPlan::StructureRitualGroundsColumns,
            NativeDarklandsLayoutPlan::StructureElevatedShrine, NativeDarklandsLayoutPlan::StructureElevatedShrineLarge,
            NativeDarklandsLayoutPlan::StructureDarkShrine);
    static final List<Layout> SHRINES = List.of(ALL.get(5), ALL.get(6), ALL.get(8), ALL.get(9), ALL.get(10));
    static final List<Layout> RITUALS = List.of(ALL.get(4), ALL.get(7));
    /**
     * Both groups are subList views of the immutable ALL: houses are indices 0-1 and misc (scions)
     * are 2-3.
     */
    static final List<Layout> HOUSES = ALL.subList(0, 2), MISC = ALL.subList(2, 4);
    // Structures planned during world generation, committed later on the server tick.
    private static final Queue<Pending> PENDING = new ConcurrentLinkedQueue<>();
    /**
     * Returning false means the layout declined to build at origin; writes go into plan rather
     * than the level.
     */
    interface Layout { boolean generate(NativeDarklandsLayoutPlan plan, net.minecraft.util.RandomSource random, BlockPos origin); }
    /**
     * age counts how many times the entry was requeued, and footprint only grows through expanded.
     */
    record Pending(ServerLevel level, BlockPos at, Layout layout, NativeDarklandsBindings bindings, DarklandsLayoutRandomTape tape, Set<BlockPos> footprint, int supportRadius, BlockState supportBase, List<BlockState> supportExtra, int age) {}
    /**
     * The holder class delays loading the shrine JSON until DATA is first read. A missing resource
     * or an IOException becomes an IllegalStateException raised during class initialisation.
     */
    static final class Template { static final JsonObject DATA = load(); static JsonObject load() { try (InputStream stream = NativeDarklandsStructures.class.getResourceAsStream("/META-INF/darklands-dark-shrine-original.json")) { if (stream == null) throw new IllegalStateException("Missing original shrine"); return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject(); } catch (IOException error) { throw new IllegalStateException(error); } } }

    public static void register(FMLJavaModLoadingContext context) {
        NativeAbyssalPort.FEATURE_TYPES.register("darklands_structures", () -> CODEC);
        context.registerConfig(ModConfig.Type.COMMON, SPEC, "abyssalcraft-darklands-structures.toml");
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> drain(event.server()));
        // Drops queued entries whose level belongs to the stopping server, matched by server
        // identity, so they cannot be drained into a later server.
        ServerStoppedEvent.BUS.addListener(event -> PENDING.removeIf(pending -> pending.level.getServer() == event.getServer()));
    }

    public MapCodec<NativeDarklandsStructures> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, net.minecraft.util.RandomSource random, BlockPos pos) {
        final String dimension = level.getLevel().dimension().identifier().toString();
        boolean dreadlands = dimension.equals("abyssalcraft:dreadlands"), darkRealm = dimension.equals("abyssalcraft:dark_realm"), darkland = dreadlands || darkRealm || dimension.equals("abyssalcraft:abyssal_wasteland");
        // The three darkland dimensions always pass. The overworld passes only when it is not
        // superflat, the feature is enabled and it is not blacklisted. Every other dimension is
        // rejected, so the blacklist only affects the overworld.
        if (!darkland && !(dimension.equals("minecraft:overworld") && !(generator instanceof FlatLevelSource) && ENABLED.get() && !BLACKLIST.get().contains(dimension))) return false;
        // The biome is sampled at the generation-time surface height of the pos column, not at pos
        // itself.
        final var biome = level.getBiome(new BlockPos(pos.getX(), level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, pos.getX(), pos.getZ()), pos.getZ()));
        final String biomeId = biome.unwrapKey().orElseThrow().identifier().toString();
        final NativeDarklandsBindings bindings = new NativeDarklandsBindings(dreadlands, Template.DATA);
        // floorDiv keeps negatives correct: x = -1 gives floorDiv(-1, 16) = -1, so chunkX = -16,
        // whereas plain division would give 0.
        final int chunkX = Math.floorDiv(pos.getX(), 16) * 16, chunkZ = Math.floorDiv(pos.getZ(), 16) * 16;
        boolean planted = false;
        // In darkland biomes the spawn-rate config is ignored. Each of kinds 1, 2, 3, 4 and 0 gets
        // its own surface spot and its own 3% roll inside attempt.
        if (biome.is(DARK) || darkRealm) {
            final BlockState base = dreadlands ? bindings.state("ACBlocks", "dreadlands_grass", null) : darkRealm ? bindings.state("ACBlocks", "darkstone", null) : Blocks.GRASS_BLOCK.defaultBlockState();
            // Kind 4 (misc) always uses grass with darkstone as the alternative; the other kinds
            // use the dimension's base block with no alternatives.
            for (int kind : new int[]{1, 2, 3, 4, 0}) planted |= attempt(level, random, bindings, surface(level, random, chunkX, chunkZ), kind, kind == 4 ? Blocks.GRASS_BLOCK.defaultBlockState() : base, kind == 4 ? new BlockState[]{bindings.state("ACBlocks", "darkstone", null)} : new BlockState[0]);
            return planted;
        } else if (!VANILLA.contains(biomeId)) return false;
        BlockState[] bases = {Blocks.SAND.defaultBlockState(), Blocks.STONE.defaultBlockState()};
        BlockPos at = surface(level, random, chunkX, chunkZ);
        // For example, with SHRINE = 10 there is a 1 in 10 chance to try, then a 3% roll in
        // attempt, giving about 0.3% per call.
        if (random.nextInt(SHRINE.get()) == 0) planted = attempt(level, random, bindings, at, 1, Blocks.GRASS_BLOCK.defaultBlockState(), bases);
        // The surface spot is drawn before the rate roll, so the random sequence advances the same
        // way whether or not the shrine roll passed.
        at = surface(level, random, chunkX, chunkZ);
        if (random.nextInt(RITUAL.get()) == 0) planted |= attempt(level, random, bindings, at, 2, Blocks.GRASS_BLOCK.defaultBlockState(), bases);
        // This fallback dark shrine is only tried when neither the shrine nor the ritual attempt
        // planted anything.
        if (!planted && random.nextInt(SHRINE.get()) == 0) {
            at = descend(level, surface(level, random, chunkX, chunkZ));
            if (!support(level, at, 3, Blocks.GRASS_BLOCK.defaultBlockState(), bases)) return false;
            if (random.nextFloat() < 0.03F) planted = materialize(level, random, bindings, at, ALL.get(10), 3, Blocks.GRASS_BLOCK.defaultBlockState(), bases);
        }
        return planted;
    }

    /**
     * Offsets run from 8 to 23, so the spot can fall in the neighbouring chunk: chunkX = 0 gives x
     * in 8..23.
     */
    static BlockPos surface(WorldGenLevel level, net.minecraft.util.RandomSource random, int chunkX, int chunkZ) { int x = chunkX + random.nextInt(16) + 8, z = chunkZ + random.nextInt(16) + 8; return new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z); }
    /**
     * Walks down through air until it hits a non-air block, stopping at y = 2. The result is that
     * block, or y = 2 if the column was empty.
     */
    static BlockPos descend(WorldGenLevel level, BlockPos pos) { while (level.isEmptyBlock(pos) && pos.getY() > 2) pos = pos.below(); return pos; }
    /**
     * Alternatives are tried before primary; any single state that matches all five probe points
     * is enough.
     */
    static boolean support(WorldGenLevel level, BlockPos pos, int radius, BlockState primary, BlockState[] alternatives) { for (BlockState state : alternatives) if (check(level, pos, radius, state)) return true; return check(level, pos, radius, primary); }
    /**
     * Compares full block states, properties included, at the centre and at radius blocks north,
     * south, west and east.
     */
    static boolean check(WorldGenLevel level, BlockPos pos, int radius, BlockState state) { return level.getBlockState(pos).equals(state) && level.getBlockState(pos.north(radius)).equals(state) && level.getBlockState(pos.south(radius)).equals(state) && level.getBlockState(pos.west(radius)).equals(state) && level.getBlockState(pos.east(radius)).equals(state); }
    /**
     * The layout is chosen before the ground check, so that draw always happens. Houses (kind 3)
     * need a radius of 5 and everything else 3, and unknown kinds pick from ALL. Short-circuiting
     * means the 3% roll is drawn only when support passes.
     */
    static boolean attempt(WorldGenLevel level, net.minecraft.util.RandomSource random, NativeDarklandsBindings bindings, BlockPos pos, int kind, BlockState primary, BlockState[] alternatives) { final List<Layout> choices = switch (kind) { case 1 -> SHRINES; case 2 -> RITUALS; case 3 -> HOUSES; case 4 -> MISC; default -> ALL; }; final Layout chosen = choices.get(random.nextInt(choices.size())); final BlockPos base = descend(level, pos); return support(level, base, kind == 3 ? 5 : 3, primary, alternatives) && random.nextFloat() < 0.03F && materialize(level, random, bindings, base, chosen, kind == 3 ? 5 : 3, primary, alternatives); }

    static boolean materialize(WorldGenLevel level, net.minecraft.util.RandomSource random, NativeDarklandsBindings bindings, BlockPos pos, Layout layout, int radius, BlockState primary, BlockState[] alternatives) {
        final NativeDarklandsLayoutPlan plan = new NativeDarklandsLayoutPlan(level, bindings);
        // The tape records each draw the layout makes, so the identical layout can be rebuilt
        // later from the same numbers.
        final var tape = DarklandsLayoutRandomTape.record(random);
        // A replay mismatch thrown while recording counts as a failed placement rather than an
        // error.
        try { if (!layout.generate(plan, tape, pos)) return false; } catch (DarklandsLayoutRandomTape.ReplayMismatch ignored) { return false; }
        if (level instanceof ServerLevel server) {
            // Placing straight into a live ServerLevel is refused when any player is within 32
            // blocks of the footprint.
            if (nearbyPlayer(server, positions(plan))) return false;
            return plan.commitOn(server);
        }
        // The queue is capped at 2048 entries; once it is full, further structures are dropped.
        if (PENDING.size() >= 2048) return false;
        final Set<BlockPos> footprint = positions(plan);
        if (footprint.isEmpty()) return false;
        // The entry stores the tape's replay and an immutable copy of the alternatives, so drain
        // can regenerate the layout and recheck the ground without the generation-time random.
        PENDING.add(new Pending(level.getLevel(), pos.immutable(), layout, bindings, tape.replay(), footprint, radius, primary, List.copyOf(Arrays.asList(alternatives)), 0));
        // True here means queued, not placed; drain may still discard the entry.
        return true;
    }

    static Set<BlockPos> positions(NativeDarklandsLayoutPlan plan) { final HashSet<BlockPos> result = new HashSet<>(); for (var write : plan.writes()) result.add(write.at()); return Set.copyOf(result); }
    /**
     * An empty footprint counts as near a player, so every caller treats it as a refusal.
     */
    static boolean nearbyPlayer(ServerLevel level, Set<BlockPos> positions) {
        if (positions.isEmpty()) return true;
        final var box = BoundingBox.encapsulatingPositions(positions).orElseThrow();
        // Max corners get +1 to cover whole blocks before the 32-block inflation. A footprint
        // (0,64,0)..(4,70,4) becomes the box (-32,32,-32)..(37,103,37).
        final var area = new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1).inflate(32.0D);
        return level.players().stream().anyMatch(player -> area.contains(player.position()));
    }
    /**
     * Returns a copy with more merged into the footprint and age incremented; the original entry
     * is left unchanged.
     */
    static Pending expanded(Pending pending, Set<BlockPos> more) { final HashSet<BlockPos> merged = new HashSet<>(pending.footprint); merged.addAll(more); return new Pending(pending.level, pending.at, pending.layout, pending.bindings, pending.tape, Set.copyOf(merged), pending.supportRadius, pending.supportBase, pending.supportExtra, pending.age + 1); }
    /**
     * Covers the chunks under the footprint plus an 8-block margin; for example, x 0..20 spans
     * chunks floorDiv(-8,16) = -1 to floorDiv(28,16) = 1. Each of those chunks must already be
     * loaded, along with every chunk named in their structure references. getChunkNow never loads
     * anything.
     */
    static boolean protectionReadsReady(Pending pending) { int minX = Integer.MAX_VALUE, minZ = minX, maxX = Integer.MIN_VALUE, maxZ = maxX; for (BlockPos pos : pending.footprint) { minX = Math.min(minX, pos.getX()); maxX = Math.max(maxX, pos.getX()); minZ = Math.min(minZ, pos.getZ()); maxZ = Math.max(maxZ, pos.getZ()); } for (int chunkX = Math.floorDiv(minX - 8, 16); chunkX <= Math.floorDiv(maxX + 8, 16); chunkX++) for (int chunkZ = Math.floorDiv(minZ - 8, 16); chunkZ <= Math.floorDiv(maxZ + 8, 16); chunkZ++) { var chunk = pending.level.getChunkSource().getChunkNow(chunkX, chunkZ); if (chunk == null) return false; for (var refs : chunk.getAllReferences().values()) for (var iterator = refs.iterator(); iterator.hasNext();) { var neighbour = ChunkPos.unpack(iterator.nextLong()); if (pending.level.getChunkSource().getChunkNow(neighbour.x(), neighbour.z()) == null) return false; } } return true; }

    // Replays queued layouts and commits them only when the surroundings are loaded, unchanged and free of players.
    static void drain(MinecraftServer server) {
        // The budget is fixed at the queue size when the loop starts and never exceeds 4, so
        // entries requeued during this tick are not handled again in the same tick.
        for (int budget = Math.min(4, PENDING.size()); budget > 0; budget--) {
            Pending pending = PENDING.poll();
            if (pending == null) return;
            // Entries from another server are polled and discarded, not requeued.
            if (pending.level.getServer() != server) continue;
            if (!protectionReadsReady(pending)) {
                // Unready entries are requeued with age + 1 and dropped once age reaches 2400.
                if (pending.age < 2400) PENDING.add(expanded(pending, Set.of()));
                continue;
            }
            // Unlike the readiness case, a nearby player drops the entry for good.
            if (nearbyPlayer(pending.level, pending.footprint)) continue;
            // The live surface (WORLD_SURFACE, not the generation-time map) must still descend to
            // exactly the stored spot; any terrain change discards the entry.
            if (!descend(pending.level, new BlockPos(pending.at.getX(), pending.level.getHeight(Heightmap.Types.WORLD_SURFACE, pending.at.getX(), pending.at.getZ()), pending.at.getZ())).equals(pending.at)) continue;
            if (!support(pending.level, pending.at, pending.supportRadius, pending.supportBase, pending.supportExtra.toArray(BlockState[]::new))) continue;
            NativeDarklandsLayoutPlan plan = new NativeDarklandsLayoutPlan(pending.level, pending.bindings);
            var replay = pending.tape.replay();
            try {
                if (!pending.layout.generate(plan, replay, pending.at)) continue;
                // The replay must use every recorded draw, so a layout that takes a different path
                // on the live level is rejected.
                replay.requireFullyReplayed();
            } catch (DarklandsLayoutRandomTape.ReplayMismatch ignored) {
                continue;
            } catch (NativeDarklandsLayoutPlan.UnavailableRead exception) {
                // The unreadable position is added to the footprint, so the next readiness check
                // also waits for that chunk.
                if (pending.age < 2400) PENDING.add(expanded(pending, Set.of(exception.at)));
                continue;
            }
            Set<BlockPos> footprint = positions(plan);
            if (footprint.isEmpty()) continue;
            // The footprint is regrown from the live replay, since it may reach positions the
            // generation-time plan did not.
            Pending grown = expanded(pending, footprint);
            if (!protectionReadsReady(grown)) {
                if (pending.age < 2400) PENDING.add(grown);
                continue;
            }
            // Checked again against the replayed footprint, which can be larger than the queued
            // one.
            if (nearbyPlayer(pending.level, footprint)) continue;
            LinkedHashMap<BlockPos, BlockState> original = new LinkedHashMap<>();
            boolean safe = true;
            for (BlockPos pos : footprint) {
                var chunk = pending.level.getChunkSource().getChunkNow(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16));
                // Any block entity inside the footprint cancels the commit.
                if (chunk == null || pending.level.getBlockEntity(pos) != null) { safe = false; break; }
                original.put(pos, chunk.getBlockState(pos));
            }
            // The commit happens only when the chunk's own state matches the level's state at
            // every footprint position.
            if (safe && original.entrySet().stream().allMatch(entry -> pending.level.getBlockState(entry.getKey()).equals(entry.getValue()))) plan.commitOn(pending.level);
        }
    }
}
