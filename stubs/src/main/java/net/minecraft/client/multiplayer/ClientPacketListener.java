// Stand-in for Minecraft's ClientPacketListener: the client end of the connection; applies the
// packets the client handles.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() { return connection; }

    public void handleRecipeBookAdd(net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket packet) {
        var book = net.minecraft.client.Minecraft.getInstance().player.getRecipeBook();
        packet.entries().forEach(id -> { book.add(id); book.addHighlight(id); });
        book.rebuildCollections();
    }

    public void handleRecipeBookRemove(net.minecraft.network.protocol.game.ClientboundRecipeBookRemovePacket packet) {
        var book = net.minecraft.client.Minecraft.getInstance().player.getRecipeBook();
        packet.recipes().forEach(book::remove);
        book.rebuildCollections();
    }

    public void handleRecipeBookSettings(net.minecraft.network.protocol.game.ClientboundRecipeBookSettingsPacket packet) {
        net.minecraft.client.Minecraft.getInstance().player.getRecipeBook().setBookSettings(packet.bookSettings());
    }

    /**
     * The server opened a menu: with a screen registered for its type, the client builds its own
     * menu from the type (from the opening data when the server sent some) and opens that screen.
     */
    public <T extends net.minecraft.world.inventory.AbstractContainerMenu> void handleOpenScreen(int containerId,
            net.minecraft.world.inventory.MenuType<T> type, net.minecraft.network.chat.Component title, io.netty.buffer.ByteBuf data) {
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.gui.screens.MenuScreens.getScreenFactory(type, minecraft, containerId, title).ifPresent(factory -> {
            var inventory = minecraft.player.getInventory();
            T menu = data == null ? type.create(containerId, inventory) : type.create(containerId, inventory, data);
            minecraft.player.containerMenu = menu;
            minecraft.gui.setScreen(factory.create(menu, inventory, title));
        });
    }

    /** The server filled the grid from the book (the ghost recipe is not drawn by the stand-in). */
    public void handlePlaceRecipe(Object packet) {}

    /** Whether the client has finished loading into the world (always, once connected here). */
    public boolean hasClientLoaded() { return true; }

    /** Sends a packet to the server (kept on the connection). */
    public void send(net.minecraft.network.protocol.Packet<?> packet) { connection.send(packet); }

    /** An item was picked up; the client only animates that, which the stand-in does not draw. */
    public void handleTakeItemEntity(ClientboundTakeItemEntityPacket packet) {}

    /** Sends a command to the server: here it runs at once as the link's player. */
    public void sendCommand(String command) {
        net.minecraft.server.level.ServerPlayer player = connection.player;
        if (player == null) return;
        player.level().getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() { return net.minecraft.world.flag.FeatureFlagSet.of(); }
}
