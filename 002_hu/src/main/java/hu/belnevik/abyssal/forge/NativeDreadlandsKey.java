/*
 * Gateway key item that reaches the Dreadlands. In the overworld, or in the Wasteland while the
 * player sneaks, it behaves exactly like the Wasteland key. Otherwise, on the server, it first
 * looks for an existing Dreadlands frame next to the clicked face on both horizontal axes and
 * fills it. If none is found it builds a new frame near the clicked block. Use in any other
 * dimension fails.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class NativeDreadlandsKey extends Item
{
    public NativeDreadlandsKey(Properties properties)
    {
        super(properties);
    }

    /**
     * Also used by the portal block to decide whether a destination may be looked up at all.
     */
    public static boolean allowed(ResourceKey<Level> dimension)
    {
        return dimension.equals(Level.OVERWORLD) || dimension.equals(NativeWasteland.DIMENSION) || dimension.equals(NativeDreadlands.DIMENSION);
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        if (!allowed(context.getLevel().dimension()))
        {
            return InteractionResult.FAIL;
        }
        // In the Wasteland a non-sneaking use, or a use with no player, falls through to
        // Dreadlands frame handling.
        if (context.getLevel().dimension().equals(Level.OVERWORLD) || (context.getLevel().dimension().equals(NativeWasteland.DIMENSION)
            && context.getPlayer() != null && context.getPlayer().isShiftKeyDown()))
        {
            return NativeWasteland.KEY.get().useOn(context);
        }
        // On the client nothing is changed and SUCCESS is returned, leaving the real result to the
        // server.
        if (context.getLevel() instanceof ServerLevel level)
        {
            Player player = context.getPlayer();
            if (player == null)
            {
                return InteractionResult.FAIL;
            }
            // The block in front of the clicked face is tested along X first, then Z; the first
            // frame found is filled with the held stack.
            BlockPos position = context.getClickedPos().relative(context.getClickedFace());
            for (Direction.Axis axis : List.of(Direction.Axis.X, Direction.Axis.Z))
            {
                NativeDreadlandsFrame existing = NativeDreadlandsFrame.find(level, position, axis, false);
                if (existing != null)
                {
                    return existing.fill(level, player, context.getItemInHand()) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
                }
            }
            // The new frame runs across the player's view. Example: a player facing east, which is
            // on the X axis, gets a frame on the Z axis.
            Direction.Axis axis = player.getDirection().getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            Direction side = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
            BlockPos bottom = context.getClickedPos();
            boolean notBlocking = true;
            // Checks four blocks along the frame's side, from one before the clicked block to two
            // after it. If all are replaceable, the frame base drops one block.
            for (int offset = -1; offset < 3; ++offset)
            {
                notBlocking &= level.getBlockState(bottom.relative(side, offset)).canBeReplaced();
            }
            if (notBlocking)
            {
                bottom = bottom.below();
            }
            return new NativeDreadlandsFrame(bottom.above(2), axis, 2, 3)
                .build(level, player, false, context.getItemInHand()) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag)
    {
        lines.accept(Component.translatable("tooltip.abyssalcraft.gatewaykey.dreadlands"));
        lines.accept(Component.translatable("tooltip.abyssalcraft.gatewaykey.reusable"));
    }
}
