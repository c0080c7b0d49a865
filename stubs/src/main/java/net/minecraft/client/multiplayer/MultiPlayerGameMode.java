// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions; a slot click is applied to
// the player's open menu, as the client predicts it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) return;
        menu.clicked(slotId, button, input, player);
    }

    /** A menu button was clicked: the server's player menu acts on it (the stand-in's server is in this process). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        var listener = net.minecraft.client.Minecraft.getInstance().getConnection();
        Player player = listener == null || listener.getConnection() == null ? null : listener.getConnection().player;
        if (player != null && player.containerMenu.containerId == containerId) player.containerMenu.clickMenuButton(player, buttonId);
    }

    /** Uses the held item on a block as the client predicts it: the block first (unless sneaking with an item in hand), then the item. */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.client.player.LocalPlayer player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        var level = player.level();
        var state = level.getBlockState(hit.getBlockPos());
        if (!(player.isShiftKeyDown() && !stack.isEmpty())) {
            net.minecraft.world.InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result instanceof net.minecraft.world.InteractionResult.TryEmptyHandInteraction && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        return stack.isEmpty() ? net.minecraft.world.InteractionResult.PASS : stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
    }

    public net.minecraft.world.InteractionResult useItem(Player player, net.minecraft.world.InteractionHand hand) {
        return player.getItemInHand(hand).use(player.level(), player, hand);
    }

    public void attack(Player player, net.minecraft.world.entity.Entity target) { player.attack(target); }
}
