// Stand-in for Minecraft's RuleTest: tests whether a block may be replaced (by an ore, say).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RuleTest {
    public static final com.mojang.serialization.Codec<RuleTest> CODEC = net.minecraft.core.registries.BuiltInRegistries.BLOCK.byNameCodec().xmap(BlockMatchTest::new, test -> ((BlockMatchTest) test).block());

    public abstract boolean test(BlockState state, RandomSource random);
}
