/*
 * Generates Creeponia chunks on the Lane3 column pipeline, and serialises only the biome source.
 * Each column is filled by the surface terrain, then ore veins, then surface plants. All three
 * share one world seed, so the same seed always yields the same blocks.
 */
package hu.belnevik.aoa.lane3.creeponia;

import com.mojang.serialization.MapCodec;

import hu.belnevik.aoa.lane3.Lane3ChunkGenerator;
import hu.belnevik.aoa.lane3.Lane3OreVeins;
import hu.belnevik.aoa.lane3.SurfaceRealmTerrain;

import java.util.Random;

import net.minecraft.world.level.biome.BiomeSource;

public final class CreeponiaChunkGenerator extends Lane3ChunkGenerator {
    /**
     * Round-trips through biomes(), so no other generator settings are saved.
     */
    public static final MapCodec<CreeponiaChunkGenerator> CODEC = BiomeSource.CODEC.fieldOf("biome_source").xmap(CreeponiaChunkGenerator::new, CreeponiaChunkGenerator::biomes);

    public CreeponiaChunkGenerator(BiomeSource source) {
        // The byte codes used below match positions in this id list: 1 is creep_stone, 2 is
        // creeponia_grass, 5 and 6 are the primed and unstable stones, 8 to 10 are the three ores,
        // and 11 and 12 are the plants.
        super(source, 64, "minecraft:air", "creep_stone", "creeponia_grass", "creeponia_dirt", "dimensional_fabric", "primed_stone", "unstable_stone", "creep_crystal",
            "ornamyte_ore", "gemenyte_ore", "jewelyte_ore", "creep_grass", "creep_flowers");
    }

    @Override protected Terrain terrainFor(long seed) {
        SurfaceRealmTerrain terrain = new SurfaceRealmTerrain(seed, .25f, true);
        // Veins may only replace bytes 1, 5 or 6.
        Lane3OreVeins ores = new Lane3OreVeins(seed, state -> state == 1 || state == 5 || state == 6, false,
            new Lane3OreVeins.Vein((byte) 8, 4, 2, 6, 3, 12), new Lane3OreVeins.Vein((byte) 9, 4, 2, 6, 22, 15),
            new Lane3OreVeins.Vein((byte) 10, 4, 2, 6, 22, 15));
        Random seeds = new Random(seed);
        // Halving then doubling truncates toward zero to an even number, and adding 1 makes it
        // odd. For example, 7 becomes 7 and -7 becomes -5.
        long xMul = (seeds.nextLong() / 2 * 2) + 1;
        long zMul = (seeds.nextLong() / 2 * 2) + 1;
        return (x, z) -> {
            byte[] blocks = terrain.generate(x, z);
            ores.generate(blocks, x, z);
            // Addition binds tighter than XOR, so the plant seed is (x*xMul + z*zMul) ^ seed.
            placePlants(blocks, x * xMul + z * zMul ^ seed);
            return blocks;
        };
    }

    /**
     * Makes 60 random tries over the 16 by 16 column grid. Each try scans down from 255 to the
     * highest non-air byte, and puts creep_grass or creep_flowers on it only if that byte is
     * grass. An empty column stops at y 0 and is skipped. A column picked twice now has a plant on
     * top, so it is not planted again.
     */
    private static void placePlants(byte[] blocks, long seed) {
        Random random = new Random(seed);
        for (int i = 0; i < 60; i++) {
            int index = index(random.nextInt(16), 0, random.nextInt(16));
            int y = 255; while (y > 0 && blocks[index + y] == 0) y--;
            if (y + 1 < 256 && blocks[index + y] == 2) blocks[index + y + 1] = random.nextBoolean() ? (byte) 11 : (byte) 12;
        }
    }

    @Override protected MapCodec<CreeponiaChunkGenerator> codec() { return CODEC; }
}
