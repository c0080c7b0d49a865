/*
 * A lake feature that acts only in the wasteland. Each placement makes two independent attempts: a
 * coralium lake with chance 1/6 and a stone lake with chance 0.15. Each lake goes at a random
 * offset of 8..23 horizontally and 0..127 upward from the origin. It reports success even when
 * neither attempt fires.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** 1/6 Coralium and 15% stone lake attempts per placement. */
public record NativeWastelandLakes() implements Feature
{
    public static final MapCodec<NativeWastelandLakes> CODEC = MapCodec.unit(NativeWastelandLakes::new);

    public MapCodec<NativeWastelandLakes> codec()
    {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin)
    {
        // Outside the wasteland nothing is placed and the feature reports failure.
        if (!level.getLevel().dimension().equals(NativeWasteland.DIMENSION))
            return false;
        // Both rolls always consume random values, so the stone lake's position never depends on
        // whether the coralium lake fired.
        if (random.nextInt(6) == 0)
            NativeWastelandLake.place(level, random,
                    origin.offset(random.nextInt(16) + 8, random.nextInt(128), random.nextInt(16) + 8),
                    NativeWasteland.CORALIUM_BLOCK.get().defaultBlockState());
        if (random.nextFloat() < 0.15F)
            NativeWastelandLake.place(level, random,
                    origin.offset(random.nextInt(16) + 8, random.nextInt(128), random.nextInt(16) + 8),
                    NativeWasteland.STONE.get().defaultBlockState());
        return true;
    }
}
