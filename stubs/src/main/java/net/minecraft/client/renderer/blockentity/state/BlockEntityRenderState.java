// Stand-in for Minecraft's BlockEntityRenderState: what a block entity renderer extracts to draw.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
    public net.minecraft.core.BlockPos blockPos = net.minecraft.core.BlockPos.ZERO;
    public net.minecraft.world.level.block.state.BlockState blockState;
    public net.minecraft.world.level.block.entity.BlockEntityType<?> blockEntityType;
    public int lightCoords = 0xF000F0;
    public net.minecraft.client.renderer.feature.ModelFeatureRenderer.CrumblingOverlay breakProgress;

    public static void extractBase(net.minecraft.world.level.block.entity.BlockEntity blockEntity, BlockEntityRenderState state,
            net.minecraft.client.renderer.feature.ModelFeatureRenderer.CrumblingOverlay breaking) {
        // Light stays at its full-bright default here; Minecraft's extractBase reads it from the
        // level.
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
        state.blockEntityType = blockEntity.getType();
        state.breakProgress = breaking;
    }
}
