/*
 * Portal block for Dreadlands gateways with a horizontal axis, drawn as a thin slab. Whenever a
 * neighbour changes it checks for a complete frame and turns to air if none is found. Entities
 * standing in it are marked as inside the portal. The destination lookup then finds the frame
 * around the block, picks the other dimension and asks the gateway logic for a matching frame
 * there. Travel is instant, and arriving entities get a cooldown and keep the target chunk loaded.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

public final class NativeDreadlandsPortal extends Block implements Portal
{
    public static final EnumProperty<Direction.Axis> AXIS = NetherPortalBlock.AXIS;

    public NativeDreadlandsPortal(BlockBehaviour.Properties properties)
    {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(AXIS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context)
    {
        // An X-axis portal spans the block along x and is 4 pixels thick, from 6 to 10, along z; a
        // Z-axis portal is the same turned 90 degrees.
        return state.getValue(AXIS) == Direction.Axis.X ? Block.box(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D)
            : Block.box(6.0D, 0.0D, 0.0D, 10.0D, 16.0D, 16.0D);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
        BlockPos position, Direction direction, BlockPos neighbor, BlockState neighborState, RandomSource random)
    {
        // Any neighbour change checks the frame again. A missing frame turns the block to air,
        // which breaks the rest of the portal in turn.
        return NativeDreadlandsFrame.find(level, position, state.getValue(AXIS), true) == null
            ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos position, Entity entity,
        InsideBlockEffectApplier effects, boolean collided)
    {
        // Nothing happens on the client, for entities that cannot use portals, or for the ender
        // dragon and the wither.
        if (level.isClientSide() || !entity.canUsePortal(false) || entity.getType() == EntityTypes.ENDER_DRAGON
            || entity.getType() == EntityTypes.WITHER)
        {
            return;
        }
        if (entity.isOnPortalCooldown())
        {
            // Players still on cooldown have it reset to 100 ticks, so standing in the portal does
            // not send them back. Other entities keep their current value.
            entity.setPortalCooldown(entity instanceof ServerPlayer ? 100 : entity.getPortalCooldown());
        }
        else
        {
            entity.setAsInsidePortal(this, position);
        }
    }

    @Override
    public int getPortalTransitionTime(ServerLevel level, Entity entity)
    {
        // Zero delay means travel starts on the first tick an entity is registered inside.
        return 0;
    }

    @Override
    public TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos from)
    {
        // A portal block found in any other dimension returns null, so no teleport happens.
        if (!NativeDreadlandsKey.allowed(level.dimension()))
        {
            return null;
        }
        if (!level.getBlockState(from).hasProperty(AXIS))
        {
            return null;
        }
        NativeDreadlandsFrame frame = NativeDreadlandsFrame.find(level, from,
            level.getBlockState(from).getValue(AXIS), true);
        if (frame == null)
        {
            return null;
        }
        // Travel from the Dreadlands goes to the Wasteland; travel from the Wasteland or the
        // overworld goes to the Dreadlands. A null level aborts the teleport.
        ServerLevel destination = level.getServer().getLevel(level.dimension().equals(NativeDreadlands.DIMENSION)
            ? NativeWasteland.DIMENSION : NativeDreadlands.DIMENSION);
        if (destination == null)
        {
            return null;
        }
        NativeDreadlandsFrame target = NativeDreadlandsGateways.destination(level, frame, destination);
        if (target == null)
        {
            return null;
        }
        // Arrival keeps the entity's facing and resets its velocity. After arrival the callback
        // sets the same cooldown used above and places a portal ticket at the target frame's
        // bottom.
        return new TeleportTransition(destination, target.arrival(), Vec3.ZERO, entity.getYRot(), entity.getXRot(),
            other ->
            {
                other.setPortalCooldown(other instanceof ServerPlayer ? 100 : other.getPortalCooldown());
                other.placePortalTicket(target.bottom());
            });
    }
}
