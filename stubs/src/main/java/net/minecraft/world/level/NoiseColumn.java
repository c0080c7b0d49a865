// Stand-in for Minecraft's NoiseColumn: one column of blocks from a generator
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseColumn(int minY, BlockState[] column) {
    public BlockState getBlock(int y) {
        int index = y - minY;
        return index < 0 || index >= column.length ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : column[index];
    }

    public void setBlock(int y, BlockState state) {
        int index = y - minY;
        if (index >= 0 && index < column.length) column[index] = state;
    }
}
