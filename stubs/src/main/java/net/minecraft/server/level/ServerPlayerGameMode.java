// Stand-in for Minecraft's ServerPlayerGameMode: runs a player's item use on the server, posting
// Forge's PlayerInteractEvent.RightClickItem first as the real game does, and its block mining.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    private int gameTicks;
    private boolean isDestroyingBlock;
    private net.minecraft.core.BlockPos destroyPos = net.minecraft.core.BlockPos.ZERO;
    private int destroyProgressStart;
    private int lastSentState = -1;

    /** One tick: the crack stage of the block being mined grows with the ticks spent on it. */
    public void tick() {
        gameTicks++;
        if (!isDestroyingBlock) return;
        net.minecraft.world.level.block.state.BlockState state = player.level().getBlockState(destroyPos);
        int stage = state.isAir() ? -1 : (int) (progress(state, destroyPos) * 10.0F);
        if (state.isAir()) isDestroyingBlock = false;
        if (stage != lastSentState) player.level().destroyBlockProgress(player.getId(), destroyPos, stage);
        lastSentState = stage;
    }

    private float progress(net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        return state.getDestroyProgress(player, player.level(), pos) * (gameTicks - destroyProgressStart + 1);
    }

    /**
     * The client's mining: start (a creative player, or a block that breaks at once, breaks now),
     * abort, or stop, which breaks the block being mined once its progress reached 0.7.
     */
    public void handleBlockBreakAction(net.minecraft.core.BlockPos pos, net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action action,
                                       net.minecraft.core.Direction face, int maxBuildHeight, int sequence) {
        if (pos.getY() > maxBuildHeight) return;
        net.minecraft.world.level.block.state.BlockState state = player.level().getBlockState(pos);
        switch (action) {
            case START_DESTROY_BLOCK -> {
                destroyProgressStart = gameTicks;
                if (player.isCreative() || !state.isAir() && state.getDestroyProgress(player, player.level(), pos) >= 1.0F) {
                    destroyBlock(pos);
                    return;
                }
                if (isDestroyingBlock) player.level().destroyBlockProgress(player.getId(), destroyPos, -1);
                isDestroyingBlock = true;
                destroyPos = pos.immutable();
                lastSentState = -1;
            }
            case ABORT_DESTROY_BLOCK -> abortDestroyBlock(pos, sequence);
            case STOP_DESTROY_BLOCK -> {
                if (!pos.equals(destroyPos) || state.isAir() || progress(state, pos) < 0.7F) return;
                isDestroyingBlock = false;
                player.level().destroyBlockProgress(player.getId(), pos, -1);
                destroyBlock(pos);
            }
        }
    }

    /** The client stopped mining: the mining ends and its cracks go (at the given block and where it was mining). */
    public void abortDestroyBlock(net.minecraft.core.BlockPos pos, int sequence) {
        isDestroyingBlock = false;
        if (!pos.equals(destroyPos)) player.level().destroyBlockProgress(player.getId(), destroyPos, -1);
        player.level().destroyBlockProgress(player.getId(), pos, -1);
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (PlayerInteractEvent.RightClickItem.BUS.post(event)) return event.getCancellationResult();
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.use(level, player, hand);
    }

    /**
     * A right click on a block: RightClickBlockEvent (cancellable), then, unless the player sneaks
     * with something in hand, the block's item use and empty-hand use; then the item's use on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.core.BlockPos pos = hit.getBlockPos();
        var event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (PlayerInteractEvent.RightClickBlock.BUS.post(event)) return event.getCancellationResult();
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        boolean bypass = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) return empty;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        return stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
    }

    /**
     * A player breaks a block: BreakEvent (cancellable), a survival player cannot break an
     * unbreakable block, and only a survival player gets the drops, when the block needs no tool or the held one is right.
     */
    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        ServerLevel level = player.level();
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (net.minecraftforge.event.level.BlockEvent.BreakEvent.BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, state, player))) return false;
        if (!player.isCreative() && state.getDestroySpeed(level, pos) < 0) return false;
        if (!player.isCreative() && player.hasCorrectToolForDrops(state))
            net.minecraft.world.level.block.Block.dropResources(state, level, pos, level.getBlockEntity(pos), player, player.getMainHandItem());
        // Forge: the block's own removal by a player.
        return state.getBlock().onDestroyedByPlayer(state, level, pos, player, !player.isCreative() && player.hasCorrectToolForDrops(state), level.getFluidState(pos));
    }
}
