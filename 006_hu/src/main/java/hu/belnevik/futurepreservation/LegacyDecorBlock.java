/*
 * Base block for the crosswalk rows that keep their original look and behaviour. It carries a
 * horizontal FACING property, takes its outline from the row's shape (sixteenths of a block, with
 * optional per-facing overrides in shapes_by_facing; a null or absent shape is a full cube), and
 * faces on placement by the row's qa_placement rule: clicked_horizontal_face, player_opposite, or
 * north for anything else. Rotation and mirroring turn FACING. Everything else is the plain block
 * behaviour that the worldgen, campfire, smithing and gameplay subclasses reach through super.
 */
package hu.belnevik.futurepreservation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LegacyDecorBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
    private final VoxelShape shape;
    private final String placement;

    public LegacyDecorBlock(BlockBehaviour.Properties properties, JsonObject row) {
        super(properties);
        JsonElement base = row.get("shape");
        shape = base == null || base.isJsonNull() ? Shapes.block() : box(base.getAsJsonArray());
        if (row.has("shapes_by_facing") && row.get("shapes_by_facing").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : row.getAsJsonObject("shapes_by_facing").entrySet()) {
                shapes.put(Direction.valueOf(entry.getKey().toUpperCase(Locale.ROOT)), box(entry.getValue().getAsJsonArray()));
            }
        }
        placement = row.has("qa_placement") ? row.get("qa_placement").getAsString() : "north";
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    private static VoxelShape box(JsonArray v) {
        return Block.box(v.get(0).getAsDouble(), v.get(1).getAsDouble(), v.get(2).getAsDouble(),
                v.get(3).getAsDouble(), v.get(4).getAsDouble(), v.get(5).getAsDouble());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.getOrDefault(state.getValue(FACING), shape);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        return defaultBlockState().setValue(FACING, switch (placement) {
            case "clicked_horizontal_face" -> face.getAxis().isHorizontal() ? face : Direction.NORTH;
            case "player_opposite" -> context.getHorizontalDirection().getOpposite();
            default -> Direction.NORTH;
        });
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
