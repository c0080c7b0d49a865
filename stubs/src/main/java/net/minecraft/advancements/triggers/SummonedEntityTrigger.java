// Stand-in for Minecraft's SummonedEntityTrigger: fired when a player summoned an entity.
package net.minecraft.advancements.triggers;

public class SummonedEntityTrigger extends SimpleCriterionTrigger {
    public void trigger(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.entity.Entity entity) {
        fired(player);
    }
}
