/*
 * Defines a block whose collision, outline, placement facing, event behaviour and drops are driven
 * by a JSON rule. The constructor reads the rule once to choose properties and to build
 * per-direction shapes, which getShape then looks up by the current facing. The place,
 * neighbour-change, placed-by and scheduled-tick events all route through callback, which
 * reflectively calls the static OriginalPhaseProcedures methods named under that event in
 * gameplay_hooks, passing the level and block coordinates. When gameplay_tick_scheduled is set,
 * the block re-ticks every 10 ticks while it stays in place.
 */
package hu.belnevik.futurepreservation.gameplay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hu.belnevik.futurepreservation.FuturePreservation;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LegacyUtilityBlock extends Block {
	/**
	 * Besides naming errors, id selects the soulfire special cases and the item returned by
	 * getDrops.
	 */
	protected final String id;
	private final JsonObject rule;
	/**
	 * Holds only the directions listed in gameplay_shapes; any other facing uses shape.
	 */
	private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
	private final VoxelShape shape;

	/**
	 * Called from createBlockStateDefinition while the superclass constructor runs, before
	 * subclass fields are set, so overrides must return a constant, as Torch does.
	 */
	protected EnumProperty<Direction> facing() {
		return BlockStateProperties.HORIZONTAL_FACING;
	}

	public LegacyUtilityBlock(BlockBehaviour.Properties props, String id, JsonObject rule) {
		// The rule must contain gameplay_no_collision, shape, gameplay_shapes, gameplay_placement,
		// gameplay_hooks and gameplay_tick_scheduled; a missing key makes get return null and the
		// dereference throws.
		super(rule.get("gameplay_no_collision").getAsBoolean() ? props.noCollision().noOcclusion() : props);
		this.id = id;
		this.rule = rule;
		// A JSON null shape means a full cube.
		this.shape = rule.get("shape").isJsonNull() ? Shapes.block() : box(rule.getAsJsonArray("shape"));
		for (Map.Entry<String, JsonElement> entry : rule.getAsJsonObject("gameplay_shapes").entrySet()) {
			// Keys are matched case-insensitively, so "north" becomes NORTH; a name that is not a
			// Direction makes valueOf throw.
			shapes.put(Direction.valueOf(entry.getKey().toUpperCase(Locale.ROOT)), box(entry.getValue().getAsJsonArray()));
		}
		registerDefaultState(stateDefinition.any().setValue(facing(), Direction.NORTH));
	}

	private static VoxelShape box(JsonArray v) {
		// Needs at least six numbers in Block.box's sixteenths of a block, min corner then max
		// corner; for example [0,0,0,16,8,16] is the lower half.
		return Block.box(v.get(0).getAsDouble(), v.get(1).getAsDouble(), v.get(2).getAsDouble(), v.get(3).getAsDouble(), v.get(4).getAsDouble(), v.get(5).getAsDouble());
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(facing());
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return shapes.getOrDefault(state.getValue(facing()), shape);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Any placement mode other than the three named cases faces NORTH.
		return switch (rule.get("gameplay_placement").getAsString()) {
			case "clicked" -> defaultBlockState().setValue(facing(), context.getClickedFace());
			case "clicked_horizontal" -> {
				Direction face = context.getClickedFace();
				// Clicking the top or bottom face falls back to NORTH, so the value always stays
				// horizontal.
				yield defaultBlockState().setValue(facing(), face.getAxis().isHorizontal() ? face : Direction.NORTH);
			}
			// A player looking north places the block facing SOUTH, toward them.
			case "player_opposite" -> defaultBlockState().setValue(facing(), context.getHorizontalDirection().getOpposite());
			default -> defaultBlockState().setValue(facing(), Direction.NORTH);
		};
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// For example, CLOCKWISE_90 turns NORTH into EAST.
		return state.setValue(facing(), rotation.rotate(state.getValue(facing())));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror is turned into the rotation that matches the current facing and then applied
		// through rotate.
		return state.rotate(mirror.getRotation(state.getValue(facing())));
	}

	// Invokes the procedures listed for this event in the rule's hooks by reflection.
	private void callback(String event, ServerLevel level, BlockPos pos) {
		JsonObject hooks = rule.getAsJsonObject("gameplay_hooks");
		if (!hooks.has(event)) {
			return;
		}
		for (JsonElement element : hooks.getAsJsonArray(event)) {
			String procedure = element.getAsString();
			// This name is never invoked here; the soulfire burn and damage come from
			// entityInside.
			if (procedure.equals("SoulFireDamage")) {
				continue;
			}
			try {
				// The target must be a public static method taking (ServerLevel, int, int, int),
				// since it is invoked with a null receiver; procedures run in the order listed.
				OriginalPhaseProcedures.class.getMethod(procedure, ServerLevel.class, int.class, int.class, int.class).invoke(null, level, pos.getX(), pos.getY(), pos.getZ());
			} catch (ReflectiveOperationException exception) {
				// An exception thrown inside a procedure also arrives here as an
				// InvocationTargetException, so it is wrapped with a message such as
				// "soulfire/func_180650_b/Name".
				throw new IllegalStateException(id + "/" + event + "/" + procedure, exception);
			}
		}
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
		super.onPlace(state, level, pos, oldState, moving);
		// Skips client levels and state changes within this same block, such as a facing change,
		// so scheduling and the place hook run only when the block first appears.
		if (level instanceof ServerLevel server && !oldState.is(this)) {
			if (rule.get("gameplay_tick_scheduled").getAsBoolean()) {
				server.scheduleTick(pos, this, 10);
			}
			callback("func_176213_c", server, pos);
		}
	}

	@Override
	protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, Orientation orientation, boolean movedByPiston) {
		super.neighborChanged(state, level, pos, neighbor, orientation, movedByPiston);
		if (level instanceof ServerLevel server) {
			callback("func_189540_a", server, pos);
		}
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		if (level instanceof ServerLevel server) {
			callback("func_180633_a", server, pos);
		}
	}

	@Override
	protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		sourceTick(level, pos);
		// The check comes after sourceTick, so a procedure that removes or replaces the block ends
		// the 10-tick loop.
		if (rule.get("gameplay_tick_scheduled").getAsBoolean() && level.getBlockState(pos).is(this)) {
			level.scheduleTick(pos, this, 10);
		}
	}

	/**
	 * Public so other code can run the tick hook without the rescheduling done in tick.
	 */
	public void sourceTick(ServerLevel level, BlockPos pos) {
		callback("func_180650_b", level, pos);
	}

	@Override
	protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean precise) {
		// Creative players, whose abilities have instabuild set, are exempt from the burn and the
		// damage.
		if (id.equals("soulfire") && (!(entity instanceof Player player) || !player.getAbilities().instabuild)) {
			entity.igniteForSeconds(5.0F);
			if (level instanceof ServerLevel server) {
				// Ignition happens on both sides, but the 4.0 in-fire damage is applied only on
				// the server.
				entity.hurtServer(server, server.damageSources().inFire(), 4.0F);
			}
		}
	}

	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		// Soulfire drops nothing, whatever the loot parameters hold.
		if (id.equals("soulfire")) {
			return List.of();
		}
		// Wall and hanging variants drop their item form, for example wallsoultorch drops
		// soulfiretorch; every other id drops the item with the same id, one per break.
		String drop = switch (id) {
			case "wallsoultorch" -> "soulfiretorch";
			case "soulhanginglantern" -> "soulfirelantern";
			case "hanging_lantern" -> "lantern";
			default -> id;
		};
		return List.of(new ItemStack(FuturePreservation.resolveItem(drop)));
	}

	/**
	 * Uses the six-direction FACING property, so "clicked" placement can face up or down.
	 */
	public static final class Torch extends LegacyUtilityBlock {
		public Torch(BlockBehaviour.Properties props, String id, JsonObject rule) {
			super(props, id, rule);
		}

		@Override
		protected EnumProperty<Direction> facing() {
			return BlockStateProperties.FACING;
		}
	}
}
