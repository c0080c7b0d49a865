/*
 * Defines the sapphire ore block and an overworld feature that scatters small veins of it.
 * register creates the block (dropping 4 to 9 experience), its item and the feature type with a
 * settings-free codec. place acts only on an overworld WorldGenRegion, and only once the Barathos
 * dimension is available and structure authority is complete. It reseeds a Random from the world
 * seed and chunk, builds each vein's cells through DeeplandsOreGeometry, and skips a whole vein
 * that conflicts with abyssal features or touches an unwritable cell. Otherwise it replaces only
 * stone or deepslate replaceables.
 */
package hu.belnevik.aoa.lane4.barathos;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.deeplands.DeeplandsOreGeometry;
import hu.belnevik.aoa.lane4.LaneFreshPopulation;
import hu.belnevik.structureauthority.StructureAuthority;

import java.util.ArrayList;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sapphire ore block and its overworld vein feature.
 */
final class BarathosSapphire implements Feature {
    /** Settings-free codec. */
    private static final MapCodec<BarathosSapphire> CODEC =
            MapCodec.unit(new BarathosSapphire());

    /** Registered sapphire ore block. */
    private static RegistryObject<Block> ore;

    /** Registers the ore block, its item and the feature type. */
    static void register(FMLJavaModLoadingContext context) {
        // The id is built once so the block's setId key matches the name it is registered under.
        Identifier id = AoaLegacy.id("sapphire_ore");
        // UniformInt.of(4, 9) drops 4 to 9 experience inclusive; strength 5, 5 sets both hardness
        // and blast resistance.
        ore = AoaLegacy.BLOCKS.register("sapphire_ore",
                () -> new DropExperienceBlock(UniformInt.of(4, 9),
                        BlockBehaviour.Properties.of()
                                .setId(ResourceKey.create(Registries.BLOCK, id))
                                .strength(5, 5).requiresCorrectToolForDrops()));
        // ore.get() is deferred inside the item factory until the block registration has run.
        AoaLootItems.item("sapphire_ore", props -> new BlockItem(ore.get(), props));
        DeferredRegister features =
                DeferredRegister.create(Registries.FEATURE_TYPE, "aoa3");
        features.register("lane4_sapphire", () -> CODEC);
        features.register(context.getModBusGroup());
    }

    /** Returns the settings-free codec. */
    public MapCodec<BarathosSapphire> codec() { return CODEC; }

    /**
     * Places sapphire veins in overworld chunks once Barathos is available
     * and structure authority is complete; a vein is skipped whole if it
     * conflicts with abyssal features or leaves the writable region.
     */
    public boolean place(WorldGenLevel level,
            ChunkGenerator generator, RandomSource randomSource,
            BlockPos position) {
        // Any level that is not a WorldGenRegion, or that belongs to another dimension, gets no
        // veins.
        if (!(level instanceof WorldGenRegion region)
                || !region.getLevel().dimension().equals(Level.OVERWORLD))
            return false;
        ServerLevel overworld = region.getLevel();
        // The Barathos level is looked up by dimension key from the overworld's server.
        ServerLevel barathos = overworld.getServer().getLevel(ResourceKey
                .create(Registries.DIMENSION, AoaLegacy.id("barathos")));
        if (!BarathosAccess.available(barathos)
                || !StructureAuthority.current(overworld).complete())
            return false;
        // >> 4 floors toward negative infinity, so block x = -1 maps to chunk -1, not 0.
        int chunkX = position.getX() >> 4;
        int chunkZ = position.getZ() >> 4;
        // Veins come from this seed-and-chunk Random rather than randomSource, so the same chunk
        // always draws the same veins.
        Random random = LaneFreshPopulation.random(level.getSeed(), chunkX,
                chunkZ);
        boolean changed = false;
        int veins = random.nextInt(3);
        for (int vein = 0; vein < veins; vein++) {
            // Each vein origin lies inside the chunk, with y from 4 to 11.
            BlockPos origin = new BlockPos((chunkX << 4) + random.nextInt(16),
                    4 + random.nextInt(8), (chunkZ << 4) + random.nextInt(16));
            ArrayList<BlockPos> cells = new ArrayList<>();
            // The size is max(2, n + 1) for n in 0 to 3, giving 2 to 4; draws 0 and 1 both give 2.
            DeeplandsOreGeometry.visit(Math.max(2, random.nextInt(4) + 1),
                    origin, random, cells::add);
            // Bounds are empty when the geometry produced no cells, and that vein is then skipped.
            Optional<BoundingBox> bounds = BoundingBox.encapsulatingPositions(cells);
            if (bounds.isEmpty() || StructureAuthority.abyssalFeatureConflict(
                    overworld, bounds.get()))
                continue;
            // Every cell is checked before any write, so a vein is placed whole or not at all.
            if (cells.stream().anyMatch(
                    cell -> !LaneFreshPopulation.writable(region, cell)))
                continue;
            for (BlockPos cell : cells) {
                BlockState state = level.getBlockState(cell);
                // Only stone and deepslate replaceables become ore, leaving air and other blocks
                // untouched. Flag 2 sends the change to clients without neighbour updates.
                if (state.is(BlockTags.STONE_ORE_REPLACEABLES)
                        || state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES))
                    changed |= level.setBlock(cell, ore.get().defaultBlockState(),
                            Block.UPDATE_CLIENTS);
            }
        }
        // The result is true if at least one setBlock call reported a change.
        return changed;
    }
}
