/*
 * Wraps ore placement so a vein is generated only in the overworld, and only when the area it
 * could touch is not reported as protected by NativeDarklandsProtection. volume estimates that
 * area from the vein size, and the wrapped ore places nothing unless both guards pass.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public record NativeProtectedOreFeature(OreFeature ore) implements Feature {
    /**
     * Reuses the wrapped ore feature's codec, so the wrapper is configured exactly like the ore it
     * holds.
     */
    public static final MapCodec<NativeProtectedOreFeature> CODEC = OreFeature.CODEC
            .xmap(NativeProtectedOreFeature::new, NativeProtectedOreFeature::ore);

    public MapCodec<NativeProtectedOreFeature> codec() { return CODEC; }

    /**
     * For size 16: radius = ceil((1·2+1)/2) = ceil(1.5) = 2, horizontal = ceil(2)+2 = 4, vertical
     * = 2+2 = 4, giving a box from origin −4 to +4 on every axis. Each extra 16 of size adds 3 to
     * the horizontal reach but only 1 to the vertical.
     */
    public static BoundingBox volume(BlockPos origin, int size) {
        int radius = Mth.ceil((size / 16.0F * 2.0F + 1.0F) / 2.0F);
        int horizontal = Mth.ceil(size / 8.0F) + radius;
        int vertical = 2 + radius;
        return new BoundingBox(origin.getX() - horizontal, origin.getY() - vertical, origin.getZ() - horizontal,
                origin.getX() + horizontal, origin.getY() + vertical, origin.getZ() + horizontal);
    }

    public static boolean protectedVolume(WorldGenLevel world, BoundingBox box) {
        return NativeDarklandsProtection.protectedVolume(world, box);
    }

    @Override
    public boolean place(WorldGenLevel world, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // The checks run in order and short-circuit, so the protection lookup is skipped outside
        // the overworld. The ore is placed only when both pass, and the return value is the
        // wrapped ore's result.
        return world.getLevel().dimension().equals(Level.OVERWORLD)
                && !protectedVolume(world, volume(origin, ore.size()))
                && ore.place(world, generator, random, origin);
    }
}
