/*
 * Ties a player's block break to the drop calculation for that block, and lets listeners of a
 * drops event change both the items and the experience. A caller brackets the break with begin and
 * end on the same thread. Inside that span, experience records the block's own amount, drops posts
 * the event and stores the experience it settles on, and nativeExperience then zeroes the native
 * amount so that end pops the replacement instead. Frames sit on a per-thread stack, so nested
 * breaks resolve to the innermost one.
 */
package dev.torretec.forgeweave.forge.drops;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Thread-confined block-drop correlation and event adaptation. */
public final class BlockDropHooks {
    /**
     * One break in progress. The block state is read when the frame is made, before the block is
     * removed.
     */
    public static final class Frame {
        final ServerPlayer player;
        final BlockPos pos;
        final BlockState state;
        int originalExperience;
        Integer changedExperience;

        Frame(ServerPlayer player, BlockPos pos) {
            // Copied with immutable so that a mutable position the caller reuses cannot shift the
            // frame's key.
            this.player = player; this.pos = pos.immutable();
            this.state = player.level().getBlockState(pos);
        }
    }

    private static final ThreadLocal<ArrayDeque<Frame>> frames = ThreadLocal.withInitial(ArrayDeque::new);

    public static Frame begin(ServerPlayer player, BlockPos pos) {
        var frame = new Frame(player, pos);
        frames.get().push(frame);
        return frame;
    }

    public static void experience(int amount) {
        var frame = frames.get().peek();
        // Negative amounts are stored as zero, e.g. experience(-3) records 0.
        if (frame != null) frame.originalExperience = Math.max(0, amount);
    }

    public static int nativeExperience(int current) {
        var frame = frames.get().peek();
        // Returns 0 once an event has set a replacement, so experience is not dropped twice.
        return frame != null && frame.changedExperience != null ? 0 : current;
    }

    public static void end(Frame frame, boolean success) {
        try {
            if (success && frame.changedExperience != null && frame.changedExperience > 0)
                frame.state.getBlock().popExperience(frame.player.level(), frame.pos, frame.changedExperience);
        } finally {
            // Runs even if popping experience throws. A frame that is not on top means begin and
            // end were not paired.
            if (frames.get().pop() != frame) throw new IllegalStateException("Unbalanced block-drop context");
            // Removing the empty deque releases the per-thread value.
            if (frames.get().isEmpty()) frames.remove();
        }
    }

    public static List<ItemStack> drops(BlockState state, ServerLevel level, BlockPos pos,
                                        BlockEntity blockEntity, Entity breaker, ItemStack tool,
                                        List<ItemStack> original) {
        var frame = frames.get().peek();
        // A frame applies only to the same position and the same player object. Otherwise the
        // event sees 0 experience and its result is discarded.
        if (frame != null && (!frame.pos.equals(pos) || frame.player != breaker)) frame = null;
        var items = new ArrayList<ItemEntity>(original.size());
        // Each stack is wrapped in an entity at the block centre, e.g. (2, 64, -5) gives (2.5,
        // 64.5, -4.5), so listeners can edit the list.
        for (var stack : original) items.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, stack));
        var event = new PortBlockDropsEvent(level, pos, state, blockEntity, breaker, tool, items,
                frame == null ? 0 : frame.originalExperience);
        PortBlockDropsEvent.BUS.post(event);
        if (frame != null) frame.changedExperience = event.getDroppedExperience();
        // Stacks that listeners emptied are left out of the result.
        return items.stream().map(ItemEntity::getItem).filter(stack -> !stack.isEmpty()).toList();
    }

    private BlockDropHooks() {}
}
