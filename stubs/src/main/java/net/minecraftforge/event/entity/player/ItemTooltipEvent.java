// Stand-in for Forge's ItemTooltipEvent: the tooltip lines of an item stack, which listeners may add to.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

/**
 * Here the event carries no tooltip flags and extends MutableEvent, whereas Forge's
 * ItemTooltipEvent extends PlayerEvent and also gives the tooltip flags.
 */
public final class ItemTooltipEvent extends MutableEvent {
    public static final EventBus<ItemTooltipEvent> BUS = EventBus.create(ItemTooltipEvent.class);
    private final ItemStack stack;
    private final List<Component> toolTip;
    private final Player player;

    public ItemTooltipEvent(ItemStack stack, Player player, List<Component> toolTip) {
        this.stack = stack;
        this.player = player;
        this.toolTip = toolTip;
    }

    public ItemStack getItemStack() { return stack; }
    public List<Component> getToolTip() { return toolTip; }
    public Player getEntity() { return player; }
}
