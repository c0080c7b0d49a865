// Stand-in for Minecraft's InventoryChangeTrigger: fired when a player's inventory changed.
package net.minecraft.advancements.triggers;

public class InventoryChangeTrigger extends SimpleCriterionTrigger {
    public void trigger(net.minecraft.server.level.ServerPlayer player, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.item.ItemStack stack) {
        fired(player);
    }
}
