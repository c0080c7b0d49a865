/*
 * World-generation feature that places ore veins only when running in the Dreadlands dimension.
 * Each call may place eight Dreadlands ore veins, only when the config allows it, and always three
 * larger abyssalnite stone veins. Each vein is a chain of spheres along a random horizontal
 * segment that turns only Dreadlands stone into the ore. The same random source drives both
 * placement and vein shape, so the order of calls fixes the result.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public record NativeDreadlandsOres() implements Feature
{
    public static final MapCodec<NativeDreadlandsOres> CODEC = MapCodec.unit(NativeDreadlandsOres::new);

    public MapCodec<NativeDreadlandsOres> codec()
    {
        return CODEC;
    }

    /**
     * Walks size steps along a segment centred 8 blocks in from position, with each end moved by
     * up to size/8 along a random angle. At each step it fills a sphere whose radius swells in the
     * middle through the sine term. Example: a random radius of 0.5 gives a half-radius of
     * (2·0.5+1)/2 = 1.0 at the midpoint and (0.5+1)/2 = 0.75 at the ends. Returns true if at least
     * one block changed.
     */
    private static boolean vein(WorldGenLevel level, RandomSource random, BlockPos position, Block ore, int size)
    {
        float angle = random.nextFloat() * (float)Math.PI;
        double offsetX = Math.sin(angle) * size / 8.0D;
        double offsetZ = Math.cos(angle) * size / 8.0D;
        double x1 = position.getX() + 8 + offsetX;
        double x2 = position.getX() + 8 - offsetX;
        double z1 = position.getZ() + 8 + offsetZ;
        double z2 = position.getZ() + 8 - offsetZ;
        // Each end's height is moved by -2, -1 or 0, so veins can slope slightly.
        double y1 = position.getY() + random.nextInt(3) - 2;
        double y2 = position.getY() + random.nextInt(3) - 2;
        boolean placed = false;
        for (int step = 0; step < size; ++step)
        {
            double progress = (double)step / size;
            double x = x1 + (x2 - x1) * progress;
            double y = y1 + (y2 - y1) * progress;
            double z = z1 + (z2 - z1) * progress;
            double radius = random.nextDouble() * size / 16.0D;
            double halfRadius = ((Math.sin(Math.PI * progress) + 1.0D) * radius + 1.0D) / 2.0D;
            for (int sampleX = (int)Math.floor(x - halfRadius); sampleX <= (int)Math.floor(x + halfRadius); ++sampleX)
            {
                for (int sampleY = (int)Math.floor(y - halfRadius); sampleY <= (int)Math.floor(y + halfRadius); ++sampleY)
                {
                    for (int sampleZ = (int)Math.floor(z - halfRadius); sampleZ <= (int)Math.floor(z + halfRadius); ++sampleZ)
                    {
                        double dx = ((double)sampleX + 0.5D - x) / halfRadius;
                        double dy = ((double)sampleY + 0.5D - y) / halfRadius;
                        double dz = ((double)sampleZ + 0.5D - z) / halfRadius;
                        BlockPos target = new BlockPos(sampleX, sampleY, sampleZ);
                        // The sampleY >= 6 check keeps veins out of the bedrock and floor band
                        // below y 6. ensureCanWrite keeps writes inside the region the feature may
                        // change. UPDATE_CLIENTS updates clients without causing neighbour updates.
                        if (dx * dx + dy * dy + dz * dz < 1.0D && sampleY >= 6 && sampleY < 256
                            && level.ensureCanWrite(target) && level.getBlockState(target).is(NativeDreadlands.STONE.get()))
                        {
                            level.setBlock(target, ore.defaultBlockState(), Block.UPDATE_CLIENTS);
                            placed = true;
                        }
                    }
                }
            }
        }
        return placed;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin)
    {
        if (!level.getLevel().dimension().equals(NativeDreadlands.DIMENSION))
        {
            return false;
        }
        boolean placed = false;
        if (NativeDreadlandsConfig.ore())
        {
            for (int vein = 0; vein < 8; ++vein)
            {
                // Ore veins take sizes 4 to 15 and heights 5 to 64 above the origin.
                int size = 4 + random.nextInt(12);
                placed |= vein(level, random, origin.offset(random.nextInt(16),
                    5 + random.nextInt(60), random.nextInt(16)), NativeDreadlands.ORE.get(), size);
            }
        }
        // Abyssalnite veins are always size 16 at heights 5 to 59 above the origin, whatever the
        // ore setting.
        for (int vein = 0; vein < 3; ++vein)
        {
            placed |= vein(level, random, origin.offset(random.nextInt(16),
                5 + random.nextInt(55), random.nextInt(16)), NativeDreadlands.ABYSSALNITE_STONE.get(), 16);
        }
        return placed;
    }
}
