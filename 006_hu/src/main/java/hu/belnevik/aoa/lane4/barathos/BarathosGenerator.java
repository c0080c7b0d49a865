/*
 * Generates Barathos chunks as byte arrays of palette indices. Each chunk gets shared surface
 * terrain and carved caverns, then hellstone replacing low stone and a three-block floor. The
 * codec stores the biome source and four block states, which the constructor places into the
 * palette along with fixed air, a second stone slot and lava.
 */
package hu.belnevik.aoa.lane4.barathos;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.lane4.AoaSurfaceTerrain;
import hu.belnevik.aoa.lane4.LaneTerrainGenerator;
import hu.belnevik.aoa.lane4.RealmCaves;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;

public final class BarathosGenerator extends LaneTerrainGenerator {
	/**
	 * Byte values in the generated arrays select palette entries; 1 is stone and 4 is the floor
	 * block.
	 */
	private static final byte HELLSTONE = 5, LAVA = 6;

	private BarathosGenerator(BiomeSource biomeSource, BlockState stone, BlockState ground, BlockState hard,
			BlockState hellstone) {
		super(biomeSource, Blocks.AIR.defaultBlockState(), stone, ground, stone, hard, hellstone, Blocks.LAVA.defaultBlockState());
	}

	/**
	 * The codec names the hard palette slot fabric and reads it back from index 4.
	 */
	public static final MapCodec<BarathosGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			BiomeSource.CODEC.fieldOf("biome_source").forGetter(generator -> generator.biomeSource),
			BlockState.CODEC.fieldOf("stone").forGetter(generator -> generator.paletteState(1)),
			BlockState.CODEC.fieldOf("ground").forGetter(generator -> generator.paletteState(2)),
			BlockState.CODEC.fieldOf("fabric").forGetter(generator -> generator.paletteState(4)),
			BlockState.CODEC.fieldOf("hellstone").forGetter(generator -> generator.paletteState(BarathosGenerator.HELLSTONE))
	).apply(instance, BarathosGenerator::new));

	@Override
	protected MapCodec<? extends ChunkGenerator> codec() {
		return CODEC;
	}

	private static Block block(String path) {
		return BuiltInRegistries.BLOCK.getValue(AoaLegacy.id(path));
	}

	/** Whether the palette holds the original baron stone, baron ground, dimensional fabric and hellstone blocks. */
	boolean hasOriginalPalette() {
		return paletteState(1).is(block("baron_stone"))
				&& paletteState(2).is(block("baron_ground"))
				&& paletteState(4).is(block("dimensional_fabric"))
				&& paletteState(HELLSTONE).is(block("barathos_hellstone"));
	}

	public int getSeaLevel() {
		return 63;
	}

	@Override
	protected SeededVolume seed(long seed) {
		// The same sea level reported by getSeaLevel is handed to the surface terrain.
		AoaSurfaceTerrain terrain = new AoaSurfaceTerrain(seed, 0.35F, getSeaLevel(), (byte) 2);
		RealmCaves caverns = new RealmCaves(seed, false, LAVA);
		return (chunkX, chunkZ) -> {
			// The hellstone edge below draws from the same random that generate used, so its draws
			// follow that call's.
			Random random = AoaSurfaceTerrain.chunkRandom(chunkX, chunkZ);
			byte[] blocks = terrain.generate(chunkX, chunkZ, random);
			caverns.carve(blocks, chunkX, chunkZ);
			// Only bytes of 1 become hellstone. Above y 25 a roll of 0 to 3 decides: y 26 converts
			// on rolls 2 and 3, y 27 only on 3, and y 28 and 29 never, yet each of those four
			// heights still draws once per column.
			for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
				// column is the array offset of height 0 in this column, so column plus y
				// addresses a block by height.
				int column = index(x, 0, z);
				// stone near the bottom turns to hellstone, with a ragged top edge
				for (int y = 29; y >= 3; y--)
					if ((y <= 25 || y < 25 + random.nextInt(4)) && blocks[column + y] == 1)
						blocks[column + y] = HELLSTONE;
				// Heights 0 to 2 become palette index 4 in every column, whatever the carving left
				// there.
				for (int y = 0; y <= 2; y++) blocks[column + y] = 4;
			}
			return blocks;
		};
	}

	@Override
	public void addDebugScreenInfo(List<String> lines, RandomState random, BlockPos pos, SamplerContext context) {
		// The same line is shown at every position.
		lines.add("AoA Barathos: original layered terrain (lane4 WIP)");
	}
}
