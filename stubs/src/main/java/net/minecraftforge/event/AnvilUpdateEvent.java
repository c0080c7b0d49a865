// Stand-in for Forge's AnvilUpdateEvent: the anvil's inputs changed; true from a listener leaves no output.
package net.minecraftforge.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public final class AnvilUpdateEvent extends MutableEvent {
    public static final CancellableEventBus<AnvilUpdateEvent> BUS = CancellableEventBus.create(AnvilUpdateEvent.class);

    private final ItemStack left, right;
    private ItemStack output = ItemStack.EMPTY;
    private long cost;

    public AnvilUpdateEvent(ItemStack left, ItemStack right) { this.left = left; this.right = right; }

    /** Forge's full form: the rename text, the base cost and the player are not kept here. */
    public AnvilUpdateEvent(ItemStack left, ItemStack right, String name, long cost, net.minecraft.world.entity.player.Player player) {
        this(left, right);
        this.cost = cost;
    }

    public ItemStack getLeft() { return left; }
    public ItemStack getRight() { return right; }
    public ItemStack getOutput() { return output; }
    public void setOutput(ItemStack output) { this.output = output; }
    public long getCost() { return cost; }
    public void setCost(long cost) { this.cost = cost; }
}
