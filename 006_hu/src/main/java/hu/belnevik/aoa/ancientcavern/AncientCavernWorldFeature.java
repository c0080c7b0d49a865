/*
 * A worldgen feature that places nothing itself. It reports each placement origin inside
 * aoa3:ancient_cavern to AncientCavernReadiness and returns false in any other dimension.
 */
package hu.belnevik.aoa.ancientcavern;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/** Worldgen hook that reports Ancient Cavern placement to the readiness tracker. */
public final class AncientCavernWorldFeature implements Feature {
    /**
     * The feature has no settings, so a unit codec yields a new instance.
     */
    public static final MapCodec<AncientCavernWorldFeature> CODEC = MapCodec.unit(AncientCavernWorldFeature::new);
    @Override public MapCodec<AncientCavernWorldFeature> codec() { return CODEC; }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        // Returning false here signals that nothing was placed.
        if (!level.getLevel().dimension().identifier().equals(Identifier.parse("aoa3:ancient_cavern"))) return false;
        // Feature placement can run on worldgen threads, so only observe here.
        AncientCavernReadiness.observe(level, origin);
        return true;
    }
}
