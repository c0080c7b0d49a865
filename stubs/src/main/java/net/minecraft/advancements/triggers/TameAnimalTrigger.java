// Stand-in for Minecraft's TameAnimalTrigger: fired when a player tamed an animal.
package net.minecraft.advancements.triggers;

public class TameAnimalTrigger extends SimpleCriterionTrigger {
    public void trigger(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.entity.animal.Animal animal) {
        fired(player);
    }
}
