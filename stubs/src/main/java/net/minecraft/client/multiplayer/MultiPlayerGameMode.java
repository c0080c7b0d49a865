// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions; a slot click is applied to
// the player's open menu, as the client predicts it. A use is predicted, then done by the link's
// server player (the packet; the server is in this process), whose answer the client acts on, as
// the client's level is not synced here. A slot click reaches the link's server player's menu too.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) return;
        menu.clicked(slotId, button, input, player);
        // The server's player menu does the same click (the stand-in's server is in this process).
        var listener = net.minecraft.client.Minecraft.getInstance().getConnection();
        Player server = listener == null || listener.getConnection() == null ? null : listener.getConnection().player;
        if (server != null && server != player && server.containerMenu.containerId == containerId) server.containerMenu.clicked(slotId, button, input, server);
    }

    /** A menu button was clicked: the server's player menu acts on it (the stand-in's server is in this process). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        var listener = net.minecraft.client.Minecraft.getInstance().getConnection();
        Player player = listener == null || listener.getConnection() == null ? null : listener.getConnection().player;
        if (player != null && player.containerMenu.containerId == containerId) player.containerMenu.clickMenuButton(player, buttonId);
    }

    /** Uses the held item on a block: predicted, then done by the server. */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.client.player.LocalPlayer player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.InteractionResult predicted = performUseItemOn(player, hand, hit);
        net.minecraft.server.level.ServerPlayer server = server();
        return server == null ? predicted : server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
    }

    /** The client's prediction: the block first (unless sneaking with an item in hand), then the item. */
    private net.minecraft.world.InteractionResult performUseItemOn(net.minecraft.client.player.LocalPlayer player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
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

    /** Uses the held item: predicted, then done by the server. */
    public net.minecraft.world.InteractionResult useItem(Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.InteractionResult predicted = player.getItemInHand(hand).use(player.level(), player, hand);
        net.minecraft.server.level.ServerPlayer server = server();
        return server == null ? predicted : server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
    }

    /** The server's player on the client's link, or null. */
    private static net.minecraft.server.level.ServerPlayer server() {
        var listener = net.minecraft.client.Minecraft.getInstance().getConnection();
        return listener == null ? null : listener.getConnection().player;
    }

    public void attack(Player player, net.minecraft.world.entity.Entity target) { player.attack(target); }
}
