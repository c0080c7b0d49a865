// Stand-in for Minecraft's PlayerTrigger: fired when a player-only check (location, slept, ...).
package net.minecraft.advancements.triggers;

public class PlayerTrigger extends SimpleCriterionTrigger {
    public void trigger(net.minecraft.server.level.ServerPlayer player) {
        fired(player);
    }
}
