// Stand-in for Forge's FillBucketEvent: a player uses a bucket on a block; a listener may cancel or decide the result.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public final class FillBucketEvent extends PlayerEvent {
    public static final CancellableEventBus<FillBucketEvent> BUS = CancellableEventBus.create(FillBucketEvent.class);
    private final ItemStack current;
    private final Level level;
    private final HitResult target;
    private ItemStack filledBucket = ItemStack.EMPTY;
    private Result result = Result.DEFAULT;

    public FillBucketEvent(Player player, ItemStack current, Level level, HitResult target) {
        super(player);
        this.current = current;
        this.level = level;
        this.target = target;
    }

    public ItemStack getEmptyBucket() { return current; }
    public Level getLevel() { return level; }
    public HitResult getTarget() { return target; }
    public ItemStack getFilledBucket() { return filledBucket; }
    public void setFilledBucket(ItemStack bucket) { this.filledBucket = bucket; }
    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }
}
