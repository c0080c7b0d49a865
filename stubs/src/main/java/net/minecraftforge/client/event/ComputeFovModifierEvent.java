// Stand-in for Forge's ComputeFovModifierEvent: the player's field-of-view factor, which listeners may change.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ComputeFovModifierEvent {
    public static final EventBus<ComputeFovModifierEvent> BUS = EventBus.create(ComputeFovModifierEvent.class);
    private final Player player;
    private final float fovModifier;
    private float newFovModifier;
    public ComputeFovModifierEvent(Player player, float fovModifier) { this.player = player; this.fovModifier = fovModifier; this.newFovModifier = fovModifier; }
    public Player getPlayer() { return player; }
    public float getFovModifier() { return fovModifier; }
    public float getNewFovModifier() { return newFovModifier; }
    public void setNewFovModifier(float value) { this.newFovModifier = value; }
}
