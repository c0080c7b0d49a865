// Stand-in for Forge's PacketDistributor: where a message goes (one player, or the server).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * Forge has more targets, such as ALL; only PLAYER and SERVER exist here.
 */
public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(false);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(true);
    private final boolean toServer;

    private PacketDistributor(boolean toServer) {
        this.toServer = toServer;
    }

    public Target with(T value) { return new Target(toServer, (ServerPlayer) value); }

    public Target noArg() { return new Target(toServer, null); }

    public record Target(boolean toServer, ServerPlayer player) {}
}
