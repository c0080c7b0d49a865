/*
 * Defines a stronghold structure that generates only in NativeWasteland.DIMENSION under a
 * NativeWastelandGenerator, and registers its structure type, piece type and placement codec
 * through Forge deferred registers. findGenerationPoint hands generateLayout to the pieces
 * builder. generateLayout grows pieces outward from a Stairs2 start using a chunk-seeded random
 * and retries until a portal room exists. It then sinks the layout and discards it if it leaves
 * the height range or conflicts. Surviving pieces are stamped with the whole bounding box and the
 * start chunk key. The other static helpers map portal material names to blocks, set up spawners,
 * and forward exploration records and queries to NativeAbyStrongholdExploration.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class NativeAbyStronghold extends Structure {
    /**
     * A settings-only codec, because the structure holds no fields beyond StructureSettings.
     */
    public static final MapCodec<NativeAbyStronghold> CODEC = simpleCodec(NativeAbyStronghold::new);
    public static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(Registries.STRUCTURE_TYPE, "abyssalcraft");
    public static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.STRUCTURE_PIECE, "abyssalcraft");
    public static final DeferredRegister<MapCodec<? extends StructurePlacement>> PLACEMENTS = DeferredRegister.create(Registries.STRUCTURE_PLACEMENT, "abyssalcraft");
    public static final RegistryObject<MapCodec<NativeAbyStrongholdPlacement>> PLACEMENT = PLACEMENTS.register("aby_stronghold_rings", () -> NativeAbyStrongholdPlacement.CODEC);
    /**
     * The supplier yields a StructureType whose codec() returns CODEC.
     */
    public static final RegistryObject<StructureType<NativeAbyStronghold>> TYPE = TYPES.register("aby_stronghold", () -> () -> CODEC);
    /**
     * Saved pieces of this type are read back through NativeAbyStrongholdPiece::load.
     */
    public static final RegistryObject<StructurePieceType> PIECE = PIECES.register("aby_stronghold_piece", () -> NativeAbyStrongholdPiece::load);
    public static final ResourceKey<LootTable> CORRIDOR_LOOT = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse("abyssalcraft:chests/stronghold_corridor"));
    public static final ResourceKey<LootTable> CROSSING_LOOT = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse("abyssalcraft:chests/stronghold_crossing"));
    /**
     * Read and written only inside the synchronized register, under the class lock.
     */
    private static boolean registered;

    public NativeAbyStronghold(StructureSettings settings) { super(settings); }

    /**
     * Must run exactly once; a second call throws IllegalStateException. Calling
     * NativeAbyStrongholdBlocks.register forces that class to initialize, which queues its block
     * and item entries on NativeAbyssalPort's registers.
     */
    public static synchronized void register(FMLJavaModLoadingContext context) {
        if (registered) throw new IllegalStateException("Stronghold registered twice");
        registered = true;
        NativeAbyStrongholdBlocks.register();
        TYPES.register(context.getModBusGroup());
        PIECES.register(context.getModBusGroup());
        PLACEMENTS.register(context.getModBusGroup());
        NativeAbyStrongholdExploration.register();
    }

    @Override public StructureType<?> type() { return TYPE.get(); }

    @Override
    public StructureStart generate(Holder<Structure> holder, ResourceKey<Level> dimension, RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource, Climate.Sampler climateSampler, RandomState randomState, StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> biomePredicate) {
        // Any other dimension gets INVALID_START before any of the checks in super.generate run.
        if (!dimension.equals(NativeWasteland.DIMENSION)) return StructureStart.INVALID_START;
        return super.generate(holder, dimension, registryAccess, generator, biomeSource, climateSampler, randomState, structureTemplateManager, seed, chunkPos, references, heightAccessor, biomePredicate);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Empty means no start in this chunk, so a generator of any other class never gets a
        // stronghold.
        if (!(context.chunkGenerator() instanceof NativeWastelandGenerator)) return Optional.empty();
        // The stub sits at the chunk's minimum corner at y 32. The pieces come from generateLayout
        // when the builder is filled, and moveBelowSeaLevel sets their final height.
        return Optional.of(new GenerationStub(new BlockPos(context.chunkPos().getMinBlockX(), 32, context.chunkPos().getMinBlockZ()), builder -> generateLayout(context, builder)));
    }

    static void generateLayout(GenerationContext context, StructurePiecesBuilder builder) {
        // The piece generator keeps shared static state, so layouts are built one at a time
        synchronized (NativeAbyStrongholdPieces.class) {
            // The seed 0 is replaced at once: setLargeFeatureSeed mixes the world seed with the
            // chunk x and z, so the same chunk always yields the same layout.
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            random.setLargeFeatureSeed(context.seed(), context.chunkPos().x(), context.chunkPos().z());
            List<NativeAbyStrongholdPiece> pieces;
            NativeAbyStrongholdPieces.Stairs2 stairs;
            // The random is not reset between attempts. Each retry continues the same sequence and
            // gets a different layout, while the whole series stays fixed for the chunk.
            do {
                // Resets the shared static piece state before each attempt builds anything.
                NativeAbyStrongholdPieces.prepareStructurePieces();
                pieces = new ArrayList<>();
                // The start stairs sit two blocks into the chunk. For chunk (3, -1) the minimum
                // corner is (48, -16), so they start at x 50, z -14.
                stairs = new NativeAbyStrongholdPieces.Stairs2(0, random, context.chunkPos().getMinBlockX() + 2, context.chunkPos().getMinBlockZ() + 2);
                pieces.add(stairs);
                stairs.buildComponent(stairs, pieces, random);
                // The pieces queued in stairs.field_75026_c are then expanded in random order
                // until that queue is empty. Each pick is an index drawn below the current queue
                // size.
                List<NativeAbyStrongholdPiece> pending = stairs.field_75026_c;
                while (!pending.isEmpty()) pending.remove(random.nextInt(pending.size())).buildComponent(stairs, pieces, random);
                // Clearing drops the pieces of an earlier rejected attempt, so the builder holds
                // only this attempt's pieces.
                builder.clear();
                pieces.forEach(builder::addPiece);
                // Moves the layout down using the generator's sea level, its min Y and an offset
                // of 10. This draws from the same random, so the vertical position is also part of
                // the fixed sequence.
                builder.moveBelowSeaLevel(context.chunkGenerator().getSeaLevel(), context.chunkGenerator().getMinY(), random, 10);
            } while (pieces.isEmpty() || stairs.strongholdPortalRoom == null);
            // Out-of-range layouts are not retried. If minY is below 6, maxY reaches the level's
            // max Y, or a protection conflict is predicted, the builder is emptied and the chunk
            // gets no pieces.
            BoundingBox box = builder.getBoundingBox();
            if (box.minY() < 6 || box.maxY() >= context.heightAccessor().getMaxY() || NativeAbyStrongholdProtection.predictedConflict(context, box)) {
                builder.clear();
                return;
            }
            // The chunk coordinates are packed into one long. Every piece gets this key and the
            // whole-layout box, so each one carries the start's full extent.
            long key = ChunkPos.pack(context.chunkPos().x(), context.chunkPos().z());
            for (NativeAbyStrongholdPiece piece : pieces) {
                piece.wholeBounds = box;
                piece.startChunkKey = key;
            }
        }
    }

    static void configureSpawner(SpawnerBlockEntity spawner, RandomSource random) {
        // Spawners always get the NativeCoraliumUndead zombie type, and the random is passed on to
        // setEntityId.
        spawner.setEntityId(NativeCoraliumUndead.ZOMBIE.get(), random);
    }

    /**
     * Presents a RandomSource as a java.util.Random. Only nextFloat is forwarded to the source;
     * every other Random method draws from the superclass state seeded with 0.
     */
    static final class RandomBridge extends Random {
        private final RandomSource source;
        RandomBridge(RandomSource source) { super(0L); this.source = source; }
        @Override public float nextFloat() { return source.nextFloat(); }
    }

    /**
     * Maps a portal material name to the block state to place. The stairs always face north. An
     * unknown name throws IllegalArgumentException with the name as the message, and the looked-up
     * abyssalcraft blocks throw IllegalStateException if they are absent.
     */
    static BlockState portalMaterial(String material) {
        return switch (material) {
            case "air" -> Blocks.AIR.defaultBlockState();
            case "brick" -> NativeAbyStrongholdBlocks.BRICK.get().defaultBlockState();
            case "cracked" -> NativeAbyStrongholdBlocks.CRACKED.get().defaultBlockState();
            case "fence" -> NativeAbyStrongholdBlocks.FENCE.get().defaultBlockState();
            case "coralium" -> NativeWasteland.CORALIUM_BLOCK.get().defaultBlockState();
            case "stairs" -> NativeAbyStrongholdBlocks.STAIRS.get().defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.NORTH);
            case "psdl" -> NativeAsorahModule.POWERSTONE.get().defaultBlockState();
            default -> throw new IllegalArgumentException(material);
        };
    }

    /**
     * Records a powerstone position for this seed with the rejected flag cleared.
     */
    static void recordPowerstone(WorldGenLevel level, long seed, BlockPos pos) {
        NativeAbyStrongholdExploration.record(level, seed, pos, false);
    }

    /**
     * Records a rejected layout for this seed, with no position and the rejected flag set.
     */
    static void recordRejected(WorldGenLevel level, long seed) {
        NativeAbyStrongholdExploration.record(level, seed, null, true);
    }

    /**
     * These three are thin forwarders; the meaning of assignHidden, allowSearch and explored
     * marking is decided by NativeAbyStrongholdExploration.
     */
    public static BlockPos nearest(ServerLevel level, BlockPos origin, boolean assignHidden) {
        return NativeAbyStrongholdExploration.nearest(level, origin, assignHidden);
    }

    public static BlockPos nearestKnownStart(ServerLevel level, BlockPos origin, boolean allowSearch) {
        return NativeAbyStrongholdExploration.nearestKnownStart(level, origin, allowSearch);
    }

    public static void markExplored(ServerLevel level, BlockPos target) {
        NativeAbyStrongholdExploration.markExplored(level, target);
    }
}
