/*
 * Portal block between the overworld and NativeWasteland.DIMENSION. Each block stores an axis,
 * re-checks its frame through NativeWastelandFrame.find on every neighbour update and turns to air
 * when none is found. Entities inside are handed to the game's portal handling, which then asks
 * getPortalTransitionTime and getPortalDestination; the destination combines the frame, the
 * gateway lookup and a post-teleport callback that sets the cooldown and a portal ticket.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The portal block linking the overworld and the wasteland dimension; it only survives inside a valid
 * frame.
 */
public final class NativeWastelandPortal extends Block implements Portal {

  /**
   * Shares the nether portal's axis property, so only X and Z occur.
   */
  public static final EnumProperty<Direction.Axis> AXIS = NetherPortalBlock.AXIS;

  public NativeWastelandPortal(BlockBehaviour.Properties properties) {
    super(properties);
    registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    builder.add(AXIS);
  }

  @Override
  protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    // A 4-pixel-thick slab centred in the block, lying along the portal's axis.
    return state.getValue(AXIS) == Direction.Axis.X
        ? Block.box(0, 0, 6, 16, 16, 10)
        : Block.box(6, 0, 0, 10, 16, 16);
  }

  @Override
  protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
      BlockPos pos, Direction direction, BlockPos neighbour, BlockState neighbourState, RandomSource random) {
    Direction.Axis axis = state.getValue(AXIS);
    NativeWastelandFrame frame = NativeWastelandFrame.find(level, pos, axis, true);
    // Any neighbour change after which no frame is found removes this block; the search runs on
    // every update.
    return frame == null ? Blocks.AIR.defaultBlockState() : state;
  }

  @Override
  protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
      InsideBlockEffectApplier effects, boolean inside) {
    // Client-side calls, entities that may not use portals, the ender dragon and the wither are
    // ignored.
    if (level.isClientSide() || !entity.canUsePortal(false)
        || entity.getType() == EntityTypes.ENDER_DRAGON || entity.getType() == EntityTypes.WITHER) {
      return;
    }
    if (entity.isOnPortalCooldown()) {
      // While on cooldown a player's cooldown is held at 100 ticks each tick it stays inside, so
      // it must step out for it to run down; other entities keep their current value.
      entity.setPortalCooldown(entity instanceof ServerPlayer ? 100 : entity.getPortalCooldown());
    } else {
      entity.setAsInsidePortal(this, pos);
    }
  }

  @Override
  public int getPortalTransitionTime(ServerLevel level, Entity entity) {
    // Zero means the entity crosses as soon as its portal time is processed, with no wait.
    return 0;
  }

  @Override
  public TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos portalPos) {
    // Every null return in this method yields no teleport.
    if (!NativeWastelandKey.allowed(level.dimension())) {
      return null;
    }
    BlockState triggered = level.getBlockState(portalPos);
    if (!triggered.hasProperty(AXIS)) {
      return null;
    }
    Direction.Axis axis = triggered.getValue(AXIS);
    NativeWastelandFrame frame = NativeWastelandFrame.find(level, portalPos, axis, true);
    if (frame == null) {
      return null;
    }
    // Leaving the wasteland always goes to the overworld; any other allowed dimension leads into
    // the wasteland.
    ResourceKey<Level> targetKey = level.dimension().equals(NativeWasteland.DIMENSION)
        ? Level.OVERWORLD : NativeWasteland.DIMENSION;
    ServerLevel target = level.getServer().getLevel(targetKey);
    if (target == null) {
      return null;
    }
    NativeWastelandFrame landing = NativeWastelandGateways.destination(level, frame, target);
    if (landing == null) {
      return null;
    }
    // The entity arrives at landing.arrival() with no velocity and its own rotation; the callback
    // then sets the cooldown so it does not bounce straight back and places a portal ticket at the
    // landing frame's bottom.
    return new TeleportTransition(target, landing.arrival(), Vec3.ZERO,
        entity.getYRot(), entity.getXRot(), teleported -> {
          teleported.setPortalCooldown(teleported instanceof ServerPlayer ? 100
              : teleported.getPortalCooldown());
          teleported.placePortalTicket(landing.bottom());
        });
  }
}
