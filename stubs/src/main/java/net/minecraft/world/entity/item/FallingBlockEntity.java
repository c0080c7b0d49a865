// Stand-in for Minecraft's FallingBlockEntity: a block falling under gravity; it lands as the block
// again on the first position whose block below is not free.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        setPos(x, y, z);
    }

    /** Turns the block at pos into a falling entity (the position becomes its fluid, or air). */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() { return blockState; }

    @Override public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        // The block moves without collision or drag, whereas Minecraft's calls move() and slows it
        // by 0.98 each tick.
        setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
        BlockPos pos = blockPosition();
        if (pos.getY() < level().getMinY()) {
            discard();
        } else if (!FallingBlock.isFree(level().getBlockState(pos.below())) && !level().isClientSide()) {
            if (FallingBlock.isFree(level().getBlockState(pos))) level().setBlock(pos, blockState, Block.UPDATE_ALL);
            // If the spot is taken the block is simply lost, whereas Minecraft can drop it as an
            // item.
            discard();
        }
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.store("BlockState", BlockState.CODEC, blockState);
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        blockState = input.read("BlockState", BlockState.CODEC).orElse(Blocks.AIR.defaultBlockState());
    }
}
