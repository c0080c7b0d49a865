/*
 * An item that works only in the overworld and the wasteland. On the server side, it first looks
 * for an existing gateway frame in the block in front of the clicked face, trying the X axis and
 * then the Z axis, and fills it. If neither axis yields a frame, it builds a fresh 2x3 frame near
 * the click, turned perpendicular to the player's facing. The client side only reports success.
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

/**
 * Gateway key: completes an existing wasteland gateway frame on either axis, or builds
 * a new two-wide, three-high frame at the clicked position.
 */
public final class NativeWastelandKey extends Item
{
    public NativeWastelandKey(Properties properties)
    {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> output, TooltipFlag flag)
    {
        output.accept(Component.translatable("tooltip.abyssalcraft.gatewaykey.wasteland"));
        output.accept(Component.translatable("tooltip.abyssalcraft.gatewaykey.reusable"));
    }

    /** The key works only in the overworld and the wasteland. */
    public static boolean allowed(ResourceKey<Level> dimension)
    {
        return dimension.equals(Level.OVERWORLD) || dimension.equals(NativeWasteland.DIMENSION);
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        if (!allowed(context.getLevel().dimension()))
            return InteractionResult.FAIL;
        // Client-side calls stop here with success; all world changes happen on the server.
        if (!(context.getLevel() instanceof ServerLevel level))
            return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        // Filling and building both need the acting player, so player-less use fails.
        if (player == null)
            return InteractionResult.FAIL;

        // The block adjacent to the clicked face is where a frame's opening would be.
        BlockPos look = context.getClickedPos().relative(context.getClickedFace());
        // X is tried before Z, and the first frame found decides the result without trying the
        // other axis.
        for (Direction.Axis axis : List.of(Direction.Axis.X, Direction.Axis.Z))
        {
            NativeWastelandFrame frame = NativeWastelandFrame.find(level, look, axis, false);
            if (frame != null)
                return frame.fill(level, player, context.getItemInHand()) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }

        // The frame runs across the player's facing. For example, a player looking east along X
        // gets a frame along Z.
        Direction.Axis placement = player.getDirection().getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        Direction horizontal = placement == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockPos clicked = context.getClickedPos();
        boolean replaceable = true;
        // Checks four blocks along the frame's direction, offsets -1 to 2 at the clicked height.
        // If all are replaceable, as when clicking a plant, the base drops by one.
        for (int offset = -1; offset < 3; offset++)
            if (!level.getBlockState(clicked.relative(horizontal, offset)).canBeReplaced())
                replaceable = false;
        if (replaceable)
            clicked = clicked.below();

        // The new frame's bottom sits two above the adjusted clicked block.
        NativeWastelandFrame fresh = new NativeWastelandFrame(clicked.above(2), placement, 2, 3);
        return fresh.build(level, player, false, context.getItemInHand()) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }
}
