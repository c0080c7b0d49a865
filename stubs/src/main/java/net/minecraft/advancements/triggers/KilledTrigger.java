// Stand-in for Minecraft's KilledTrigger: fired when a kill (a player's, or of a player).
package net.minecraft.advancements.triggers;

public class KilledTrigger extends SimpleCriterionTrigger {
    public void trigger(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.entity.Entity entity, net.minecraft.world.damagesource.DamageSource source) {
        fired(player);
    }
}
