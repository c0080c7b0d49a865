// Stand-in for Minecraft's SpawnerBlock: the monster spawner, whose block entity holds the mob to spawn.
package net.minecraft.world.level.block;

public class SpawnerBlock extends BaseEntityBlock {
    public SpawnerBlock(Properties properties) { super(properties); }

    @Override public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        return new net.minecraft.world.level.block.entity.SpawnerBlockEntity(pos, state);
    }
}
