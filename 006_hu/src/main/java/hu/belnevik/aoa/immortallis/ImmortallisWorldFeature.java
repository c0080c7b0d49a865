/*
 * Gives world generation a config-free feature that, only in the aoa3:immortallis dimension, hands
 * the level and placement origin to ImmortallisReadiness.observe and reports success.
 */
package hu.belnevik.aoa.immortallis;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Worldgen hook that passes Immortallis placements to {@link ImmortallisReadiness}. */
public final class ImmortallisWorldFeature implements Feature {
    /**
     * A unit codec, because the feature has no configuration fields.
     */
    public static final MapCodec<ImmortallisWorldFeature> CODEC =
            MapCodec.unit(ImmortallisWorldFeature::new);

    @Override public MapCodec<ImmortallisWorldFeature> codec() { return CODEC; }

    @Override public boolean place(
            WorldGenLevel level, ChunkGenerator ignoredGenerator, RandomSource ignoredRandom, BlockPos origin) {
        // In any other dimension the placement reports false, and observe is not called.
        if (!level.getLevel().dimension().identifier().equals(Identifier.parse("aoa3:immortallis"))) {
            return false;
        }
        ImmortallisReadiness.observe(level, origin);
        return true;
    }
}
