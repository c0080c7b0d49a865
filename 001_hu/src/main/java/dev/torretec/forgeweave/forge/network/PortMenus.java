/*
 * Bridges menus whose extra data travels as RegistryFriendlyByteBuf. create builds a MenuType
 * whose client factory wraps the raw buffer with the player's level registry access. open writes
 * the opening data on the server through the same kind of wrapping, so both ends use
 * registry-aware codecs.
 */
package dev.torretec.forgeweave.forge.network;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.NetworkInitialization;

public final class PortMenus {
    @FunctionalInterface
    public interface Factory<T extends AbstractContainerMenu> { T create(int id, Inventory inventory, RegistryFriendlyByteBuf data); }
    public static <T extends AbstractContainerMenu> MenuType<T> create(Factory<T> factory) {
        return IForgeMenuType.create((id, inventory, buffer) -> factory.create(id, inventory, new RegistryFriendlyByteBuf(buffer, inventory.player.level().registryAccess())));
    }
    public static void open(Player player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> writer) {
        // Does nothing for a non-server player or when the connection lacks Forge's play network.
        // In that case no menu opens and the writer is never called.
        if (player instanceof ServerPlayer server && NetworkInitialization.PLAY.isRemotePresent(server.connection.getConnection())) server.openMenu(provider, raw -> writer.accept(new RegistryFriendlyByteBuf(raw, server.level().registryAccess())));
    }
    private PortMenus() {}
}
