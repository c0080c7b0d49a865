/*
 * Generates Abyss chunks on the shared lane3 byte-volume pipeline: AbyssTerrain lays down stone,
 * a grass skin and a fabric floor, then AbyssCaves carves tunnels (toxic pools below y 10). The
 * codec stores the biome source and the four blocks the bytes 1 to 4 stand for.
 */
package hu.belnevik.aoa.lane2.abyss;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import hu.belnevik.aoa.lane3.Lane3ChunkGenerator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public final class AbyssChunkGenerator extends Lane3ChunkGenerator {
    public static final MapCodec<AbyssChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(AbyssChunkGenerator::biomes),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("stone").forGetter(generator -> generator.stone),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("grass").forGetter(generator -> generator.grass),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("fabric").forGetter(generator -> generator.fabric),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("toxic").forGetter(generator -> generator.toxic))
            .apply(instance, AbyssChunkGenerator::new));

    private final Block stone, grass, fabric, toxic;

    public AbyssChunkGenerator(BiomeSource source, Block stone, Block grass, Block fabric, Block toxic) {
        // Positions match the AbyssTerrain byte codes: 0 air, 1 stone, 2 grass, 3 fabric, 4 toxic.
        super(source, 64, "minecraft:air", id(stone), id(grass), id(fabric), id(toxic));
        this.stone = stone;
        this.grass = grass;
        this.fabric = fabric;
        this.toxic = toxic;
    }

    private static String id(Block block) { return BuiltInRegistries.BLOCK.getKey(block).toString(); }

    @Override protected Terrain terrainFor(long seed) {
        AbyssTerrain terrain = new AbyssTerrain(seed);
        AbyssCaves caves = new AbyssCaves(seed, new WorldGenerationContext(this, LevelHeightAccessor.create(0, HEIGHT)));
        return (x, z) -> {
            byte[] blocks = terrain.generate(x, z);
            caves.carve(new ChunkPos(x, z), blocks);
            return blocks;
        };
    }

    @Override protected MapCodec<AbyssChunkGenerator> codec() { return CODEC; }
}
