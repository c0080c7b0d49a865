// Stand-in for Forge's ArrowNockEvent: a player starts drawing a bow-like item; a listener may set
// the use result in place of the item's own.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ArrowNockEvent extends PlayerEvent {
    public static final EventBus<ArrowNockEvent> BUS = EventBus.create(ArrowNockEvent.class);

    private final ItemStack bow;
    private final InteractionHand hand;
    private final Level level;
    private final boolean hasAmmo;
    private InteractionResult action;

    public ArrowNockEvent(Player player, ItemStack bow, InteractionHand hand, Level level, boolean hasAmmo) {
        super(player);
        this.bow = bow;
        this.hand = hand;
        this.level = level;
        this.hasAmmo = hasAmmo;
    }

    public ItemStack getBow() { return bow; }

    public InteractionHand getHand() { return hand; }

    public Level getLevel() { return level; }

    public boolean hasAmmo() { return hasAmmo; }

    public InteractionResult getAction() { return action; }

    public void setAction(InteractionResult action) { this.action = action; }
}
