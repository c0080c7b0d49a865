// Stand-in for Forge's GrindstoneEvent: items are put into a grindstone; true from a listener refuses them.
package net.minecraftforge.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class GrindstoneEvent extends MutableEvent {
    private final ItemStack top, bottom;

    protected GrindstoneEvent(ItemStack top, ItemStack bottom) { this.top = top; this.bottom = bottom; }

    public ItemStack getTopItem() { return top; }
    public ItemStack getBottomItem() { return bottom; }

    public static final class OnPlaceItem extends GrindstoneEvent {
        public static final CancellableEventBus<OnPlaceItem> BUS = CancellableEventBus.create(OnPlaceItem.class);

        public OnPlaceItem(ItemStack top, ItemStack bottom) { super(top, bottom); }

        /** Forge's full form with the experience the grindstone would give (not kept here). */
        public OnPlaceItem(ItemStack top, ItemStack bottom, int xp) { this(top, bottom); }
    }
}
