/*
 * Places a small abyssalnite vein that replaces plain stone, routed through
 * NativeDarklandsProtectedOre so its dimension and protected-volume checks apply. The feature has
 * no configuration, so its codec is a unit codec.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;

/** Abyssalnite ore in stone, placed through the protected-ore wrapper. */
public record NativeDarklandsOre() implements Feature {
  public static final MapCodec<NativeDarklandsOre> CODEC = MapCodec.unit(NativeDarklandsOre::new);
  public MapCodec<NativeDarklandsOre> codec() { return CODEC; }
  @Override public boolean place(WorldGenLevel level, ChunkGenerator generator,
      RandomSource random, BlockPos origin) {
    // A new vein size, 1 to 3 from nextInt(3) + 1, is drawn for every placement.
    return new NativeDarklandsProtectedOre(new OreFeature(
        new BlockMatchTest(Blocks.STONE),
        NativeDarklands.ABYSSALNITE.get().defaultBlockState(), random.nextInt(3) + 1))
        .place(level, generator, random, origin);
  }
}
