// Stand-in for Forge's PlayerInteractEvent: a player's right-click interactions, posted before the
// game handles them; a cancelled one returns its cancellation result instead.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class PlayerInteractEvent extends PlayerEvent {
    public static final EventBus<PlayerInteractEvent> BUS = EventBus.create(PlayerInteractEvent.class);

    private final InteractionHand hand;
    private final BlockPos pos;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public InteractionHand getHand() { return hand; }

    public ItemStack getItemStack() { return getEntity().getItemInHand(hand); }

    public BlockPos getPos() { return pos; }

    public Level getLevel() { return getEntity().level(); }

    public InteractionResult getCancellationResult() { return cancellationResult; }

    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

    /** A right click with an item in the air. */
    public static final class RightClickItem extends PlayerInteractEvent {
        public static final CancellableEventBus<RightClickItem> BUS = CancellableEventBus.create(RightClickItem.class);

        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.blockPosition());
        }
    }

    /** A right click on a block, before the block or the held item handle it. */
    public static final class RightClickBlock extends PlayerInteractEvent {
        public static final CancellableEventBus<RightClickBlock> BUS = CancellableEventBus.create(RightClickBlock.class);
        private final net.minecraft.world.phys.BlockHitResult hitVec;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, net.minecraft.world.phys.BlockHitResult hitVec) {
            super(player, hand, pos);
            this.hitVec = hitVec;
        }

        public net.minecraft.world.phys.BlockHitResult getHitVec() { return hitVec; }

        public net.minecraft.core.Direction getFace() { return hitVec.getDirection(); }

        private net.minecraftforge.common.util.Result useBlock = net.minecraftforge.common.util.Result.DEFAULT;
        private net.minecraftforge.common.util.Result useItem = net.minecraftforge.common.util.Result.DEFAULT;

        public net.minecraftforge.common.util.Result getUseBlock() { return useBlock; }
        public void setUseBlock(net.minecraftforge.common.util.Result result) { useBlock = result; }
        public net.minecraftforge.common.util.Result getUseItem() { return useItem; }
        public void setUseItem(net.minecraftforge.common.util.Result result) { useItem = result; }
    }
}
