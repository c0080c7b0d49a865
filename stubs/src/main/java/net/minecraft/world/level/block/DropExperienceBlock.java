// Stand-in for Minecraft's DropExperienceBlock: an ore that drops experience
package net.minecraft.world.level.block;

public class DropExperienceBlock extends net.minecraft.world.level.block.Block {
    private final net.minecraft.util.valueproviders.IntProvider experience;

    public DropExperienceBlock(net.minecraft.util.valueproviders.IntProvider experience, Properties properties) { super(properties); this.experience = experience; }

    /** Its experience range, none when mined with silk touch. */
    @Override public int getExpDrop(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.LevelReader level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, int fortune, int silkTouch) {
        return silkTouch == 0 ? experience.sample(random) : 0;
    }
}
