// Stand-in for Minecraft's EntityHurtPlayerTrigger: fired when an entity hurt a player.
package net.minecraft.advancements.triggers;

public class EntityHurtPlayerTrigger extends SimpleCriterionTrigger {
    public void trigger(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.damagesource.DamageSource source, float dealt, float taken, boolean blocked) {
        fired(player);
    }
}
