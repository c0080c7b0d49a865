/*
 * Defines the biomass block: it creates the biomass block entity and ticks it only on the server.
 * It renders as a normal model and is slightly lower than a full block. Entities inside it are
 * slowed through the ooze helper.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NativeShoggothBiomassBlock extends BaseEntityBlock {
    public NativeShoggothBiomassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NativeShoggothBiomass(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client, so biomass spawning logic never runs there;
        // createTickerHelper also yields no ticker for any other block entity type.
        return level.isClientSide() ? null : createTickerHelper(type, NativeShoggoths.BIOMASS_ENTITY.get(), (blockLevel, pos, blockState, entity) -> entity.tick());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Units are sixteenths, so the collision top sits at 0.85 of a block; an entity standing
        // on it has its feet inside the block space, where entityInside applies.
        return Block.box(0, 0, 0, 16, 13.6, 16);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean movementThisTick) {
        // Called on every tick the entity overlaps the block, so the slowdown holds for as long as
        // it stays.
        NativeShoggothOoze.slow(entity);
    }
}
