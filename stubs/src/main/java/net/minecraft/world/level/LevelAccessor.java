// Stand-in for Minecraft's LevelAccessor: a level view that can change blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends net.minecraft.world.level.LevelReader, net.minecraft.world.level.ScheduledTickAccess {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean isClientSide();

    net.minecraft.util.RandomSource getRandom();

    boolean addFreshEntity(net.minecraft.world.entity.Entity entity);

    net.minecraft.core.RegistryAccess registryAccess();
}
