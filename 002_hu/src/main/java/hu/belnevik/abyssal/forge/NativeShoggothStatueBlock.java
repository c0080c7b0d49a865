/*
 * Defines a horizontally facing statue block with a thin, full-height column shape. The flag
 * passed to the constructor decides whether a placed statue gets a NativeShoggothStatue block
 * entity that is ticked on the server. The int and the flag are kept on each block instance, so
 * each registered variant fixes both values.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NativeShoggothStatueBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public final int deity; public final boolean active;
    public NativeShoggothStatueBlock(BlockBehaviour.Properties p, int d, boolean a){ super(p); deity=d; active=a; registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)); }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block,BlockState> b){ b.add(FACING); }
    /**
     * Turns the statue back toward whoever places it: a player looking north gets a statue whose
     * FACING is south.
     */
    @Override public BlockState getStateForPlacement(BlockPlaceContext c){ return defaultBlockState().setValue(FACING,c.getHorizontalDirection().getOpposite()); }
    /**
     * Inactive variants return null, so no block entity exists at their position and they have
     * nothing to tick.
     */
    @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s){ return active ? new NativeShoggothStatue(p,s) : null; }
    /**
     * Ticks only on the server and only for active variants. createTickerHelper returns null
     * unless the requested type is the statue entity type, which is what makes the cast of be
     * hold.
     */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level l, BlockState s, BlockEntityType<T> t){ return active && !l.isClientSide()? createTickerHelper(t, NativeShoggoths.STATUE_ENTITY.get(),(lv,pos,st,be)->((NativeShoggothStatue)be).tick()):null; }
    @Override protected RenderShape getRenderShape(BlockState s){ return RenderShape.MODEL; }
    /**
     * The box is measured in sixteenths of a block: 4 to 12 on X and Z and 0 to 16 on Y. That is a
     * column half a block wide, centred in the cell and a full block tall.
     */
    @Override protected VoxelShape getShape(BlockState s, BlockGetter g, BlockPos p, CollisionContext c){ return Block.box(4,0,4,12,16,12); }
}
