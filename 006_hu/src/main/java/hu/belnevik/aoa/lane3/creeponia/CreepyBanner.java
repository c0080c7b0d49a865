/*
 * Decides where a banner block may be placed and how it looks once placed, as either a wall banner
 * or a standing banner, through a horizontal FACING and a TYPE in its block state. Placement picks
 * the state from the clicked face, and canSurvive checks the support block that the state points
 * at. updateShape re-runs that check on every neighbour change, so a banner that loses its support
 * turns to air. Rotation and mirroring change only FACING, and getShape returns a thin panel whose
 * place depends on both properties.
 */
package hu.belnevik.aoa.lane3.creeponia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

final class CreepyBanner extends Block {
    private static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    private static final EnumProperty<Type> TYPE = EnumProperty.create("type", Type.class);

    private enum Type implements StringRepresentable {
        MOUNTED("mounted"),
        STANDING("standing");

        private final String id;

        Type(String id) {
            this.id = id;
        }

        @Override
        public String getSerializedName() {
            return id;
        }
    }

    CreepyBanner(BlockBehaviour.Properties properties) {
        super(properties);
        // Both properties must be added in createBlockStateDefinition before they can be set here;
        // a fresh state is a north-facing MOUNTED banner.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(TYPE, Type.MOUNTED));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TYPE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        // Returning null cancels placement, so clicking the underside of a block never places the
        // banner.
        if (clickedFace == Direction.DOWN) {
            return null;
        }
        // Top-face placement makes a standing banner facing back toward the player, and is refused
        // when the block above the target can't be replaced.
        if (clickedFace == Direction.UP) {
            if (!level.getBlockState(clickedPos.above()).canBeReplaced()) {
                return null;
            }
            return defaultBlockState()
                    .setValue(FACING, context.getHorizontalDirection().getOpposite())
                    .setValue(TYPE, Type.STANDING);
        }
        // The support is the clicked block; for example, clicking an east face gives support to
        // the west and FACING WEST, which canSurvive and getShape then use.
        BlockPos support = clickedPos.relative(clickedFace.getOpposite());
        // A wall banner needs a full collision cube behind it and a replaceable block below the
        // target; TYPE keeps its MOUNTED default.
        if (level.getBlockState(support).isCollisionShapeFullBlock(level, support)
                && level.getBlockState(clickedPos.below()).canBeReplaced()) {
            return defaultBlockState().setValue(FACING, clickedFace.getOpposite());
        }
        return null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader reader, BlockPos pos) {
        // Standing banners test the block below them, wall banners the block in their FACING
        // direction, and that block must render solid.
        return reader.getBlockState(pos.relative(state.getValue(TYPE) == Type.STANDING
                ? Direction.DOWN : state.getValue(FACING))).isSolidRender();
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader reader, ScheduledTickAccess access,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Every neighbour update re-tests support, whichever side changed.
        return state.canSurvive(reader, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it gives for the current facing, so it goes through
        // rotate and never changes TYPE.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) {
        // A wall panel is 2.5 pixels thick and sits flush against the side named by FACING; EAST
        // uses the default branch.
        if (state.getValue(TYPE) == Type.MOUNTED) {
            return switch (state.getValue(FACING)) {
                case NORTH -> box(0, 0, 0, 16, 16, 2.5);
                case SOUTH -> box(0, 0, 13.5, 16, 16, 16);
                case WEST -> box(0, 0, 0, 2.5, 16, 16);
                default -> box(13.5, 0, 0, 16, 16, 16);
            };
        }
        // A standing panel is 10 pixels wide and 2.5 thick near the centre, placed half a pixel
        // differently for opposite facings.
        return switch (state.getValue(FACING)) {
            case NORTH -> box(3, 0, 7.25, 13, 16, 9.75);
            case SOUTH -> box(3, 0, 6.25, 13, 16, 8.75);
            case WEST -> box(7.25, 0, 3, 9.75, 16, 13);
            default -> box(6.25, 0, 3, 8.75, 16, 13);
        };
    }
}
