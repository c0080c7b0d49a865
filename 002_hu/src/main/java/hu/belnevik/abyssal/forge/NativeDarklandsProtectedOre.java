/*
 * Wraps an ore feature and places it only in the overworld, and only where
 * NativeDarklandsProtection does not report the vein's volume as protected. Its codec reuses the
 * ore feature codec and maps it to and from the wrapped feature.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.OreFeature;

/** Places the wrapped ore only in the overworld and only outside protected volumes. */
public record NativeDarklandsProtectedOre(OreFeature ore) implements Feature {
  public static final MapCodec<NativeDarklandsProtectedOre> CODEC = OreFeature.CODEC
      .xmap(NativeDarklandsProtectedOre::new, NativeDarklandsProtectedOre::ore);

  public MapCodec<NativeDarklandsProtectedOre> codec() { return CODEC; }

  @Override
  public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random,
      BlockPos origin) {
    // The checks short-circuit in order: dimension first, then the protected-volume test on the
    // volume built from the origin and vein size, and only then the actual placement. Either
    // refusal returns false without changing any blocks.
    return level.getLevel().dimension().equals(Level.OVERWORLD)
        && !NativeDarklandsProtection.protectedVolume(
            level, NativeProtectedOreFeature.volume(origin, ore.size()))
        && ore.place(level, generator, random, origin);
  }
}
