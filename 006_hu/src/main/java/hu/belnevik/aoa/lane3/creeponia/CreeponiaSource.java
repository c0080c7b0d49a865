/*
 * Registers Creeponia's terrain: the chunk generator codec under "creeponia" in the Deeplands
 * realm generators, three ores with their matching materials, stones, dirt, grass, crystal, plants
 * and bricks. All blocks go through Lane3TerrainBlocks. The grass and plant blocks receive the ids
 * creeponia_dirt and creeponia_grass as strings, so those ids must stay as they are.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.deeplands.DeeplandsBlocks;
import hu.belnevik.aoa.dimension.AoaDeeplandsRealm;
import hu.belnevik.aoa.lane3.Lane3GrassBlock;
import hu.belnevik.aoa.lane3.Lane3PlantBlock;
import hu.belnevik.aoa.lane3.Lane3TerrainBlocks;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class CreeponiaSource {
    private CreeponiaSource() {
    }

    public static void register() {
        // The codec is supplied lazily, so CreeponiaChunkGenerator.CODEC is only read when the
        // registry asks for it.
        AoaDeeplandsRealm.GENERATORS.register("creeponia", () -> CreeponiaChunkGenerator.CODEC);
        // Each ore is registered just before its material, using the same name without "_ore".
        Lane3TerrainBlocks.registerOre("ornamyte_ore", true);
        Lane3TerrainBlocks.registerMaterial("ornamyte");
        Lane3TerrainBlocks.registerOre("gemenyte_ore", true);
        Lane3TerrainBlocks.registerMaterial("gemenyte");
        Lane3TerrainBlocks.registerOre("jewelyte_ore", true);
        Lane3TerrainBlocks.registerMaterial("jewelyte");
        for (String id : List.of("creep_stone", "primed_stone", "unstable_stone")) Lane3TerrainBlocks.register(
                id,
                BlockBehaviour.Properties.of()
                        .strength(1.5F, DeeplandsBlocks.legacyResistance(10F))
                        .requiresCorrectToolForDrops()
                        .sound(SoundType.STONE),
                Block::new);
        Lane3TerrainBlocks.register("creeponia_dirt",
                BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GRAVEL), Block::new);
        Lane3TerrainBlocks.register(
                "creeponia_grass",
                BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRASS).randomTicks(),
                property -> new Lane3GrassBlock(property, "creeponia_dirt"));
        Lane3TerrainBlocks.register("creep_crystal", BlockBehaviour.Properties.of()
                .strength(1.2F, DeeplandsBlocks.legacyResistance(0.5F))
                .lightLevel(state -> 12)
                .sound(SoundType.GLASS)
                .noOcclusion(), Block::new);
        for (String id : List.of("creep_grass", "creep_flowers")) Lane3TerrainBlocks.register(
                id,
                BlockBehaviour.Properties.of().strength(0F).noCollision().noOcclusion().sound(SoundType.GRASS),
                property -> new Lane3PlantBlock(property, "creeponia_grass", "creeponia_dirt"));
        Lane3TerrainBlocks.register("creeponia_bricks", BlockBehaviour.Properties.of()
                .strength(10F, DeeplandsBlocks.legacyResistance(15F))
                .requiresCorrectToolForDrops()
                .sound(SoundType.STONE), Block::new);
    }
}
