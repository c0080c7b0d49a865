// Stand-in for Minecraft's OreFeature: a vein of up to size ore blocks around the origin, replacing
// only blocks the target test accepts.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public record OreFeature(RuleTest target, BlockState state, int size) implements Feature {
    public static final MapCodec<OreFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            RuleTest.CODEC.fieldOf("target").forGetter(OreFeature::target),
            BlockState.CODEC.fieldOf("state").forGetter(OreFeature::state),
            Codec.intRange(0, 64).fieldOf("size").forGetter(OreFeature::size)
    ).apply(i, OreFeature::new));

    @Override public MapCodec<OreFeature> codec() { return CODEC; }

    /** Walks size steps of a random walk from the origin and turns each accepted block into ore. */
    @Override public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        BlockPos pos = origin;
        for (int i = 0; i < size; i++) {
            if (level.ensureCanWrite(pos) && target.test(level.getBlockState(pos), random)) placed |= level.setBlock(pos, state, 2);
            pos = pos.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1);
        }
        return placed;
    }
}
