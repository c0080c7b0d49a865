// Stand-in for Minecraft's BlockStateModelSet: the baked model of each block state, and the missing model.
package net.minecraft.client.renderer.block;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public record BlockStateModelSet(Map<BlockState, BlockStateModel> models, BlockStateModel missingModel) {
    public BlockStateModel get(BlockState state) { return models.getOrDefault(state, missingModel); }
}
