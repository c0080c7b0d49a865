// Stand-in for Minecraft's PlayerHurtEntityTrigger: fired when a player hurt an entity.
package net.minecraft.advancements.triggers;

public class PlayerHurtEntityTrigger extends SimpleCriterionTrigger {
    public void trigger(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.entity.Entity entity, net.minecraft.world.damagesource.DamageSource source, float dealt, float taken, boolean blocked) {
        fired(player);
    }
}
