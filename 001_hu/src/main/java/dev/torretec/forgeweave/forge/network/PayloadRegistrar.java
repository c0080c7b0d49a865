/*
 * Collects payload types for one Forge payload channel named "<namespace>:main", then builds that
 * channel once and sends through it. All registration calls (playToServer, playToClient,
 * playBidirectional) must come before finish(). After finish(), register throws and the send
 * methods start working. Each type id is recorded with its direction in flows, so sends are
 * checked against the direction the type was registered for. Handlers receive a PayloadContext
 * whose client player comes from a supplier that clientPlayer() may install later.
 */
package dev.torretec.forgeweave.forge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.payload.PayloadConnection;

public final class PayloadRegistrar {
    private final PayloadConnection<CustomPacketPayload> builder;
    private final Map<Identifier, Flow> flows = new HashMap<>();
    private final String namespace;
    /**
     * The default throws on use, so a client handler that asks for the player before
     * clientPlayer() is called fails with this message rather than getting a player.
     */
    private Supplier<? extends Player> clientPlayer = () -> { throw new IllegalStateException("Client player supplier not installed"); };
    /**
     * Null until finish(), and it doubles as the flag that closes registration and opens sending.
     */
    private Channel<CustomPacketPayload> channel;

    public PayloadRegistrar(String namespace, int version) {
        this.namespace = namespace;
        builder = ChannelBuilder.named(Identifier.fromNamespaceAndPath(namespace, "main"))
            .networkProtocolVersion(version).payloadChannel();
    }
    public void clientPlayer(Supplier<? extends Player> supplier) { clientPlayer = Objects.requireNonNull(supplier); }
    public <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, PayloadContext> handler) {
        register(type, codec, handler, null, Flow.SERVER);
    }
    public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, PayloadContext> handler) {
        register(type, codec, null, handler, Flow.CLIENT);
    }
    public <T extends CustomPacketPayload> void playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, PayloadContext> server, BiConsumer<T, PayloadContext> client) {
        register(type, codec, server, client, Flow.BOTH);
    }
    private <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec, BiConsumer<T, PayloadContext> server, BiConsumer<T, PayloadContext> client, Flow flow) {
        // Registration is closed once finish() has built the channel.
        if (channel != null) throw new IllegalStateException("Payload registration already closed");
        // Every type must share the channel's namespace: "forgeweave:sync" passes for namespace
        // "forgeweave", while "other:sync" throws.
        if (!type.id().getNamespace().equals(namespace)) throw new IllegalArgumentException("Payload namespace differs from channel: " + type.id());
        // putIfAbsent records the direction and detects a second registration of the same id in
        // one step, keeping the first registration.
        if (flows.putIfAbsent(type.id(), flow) != null) throw new IllegalStateException("Duplicate payload: " + type.id());
        // The inner lambda reads the clientPlayer field when a payload is handled, not when the
        // type is registered, so a supplier installed after registration still takes effect.
        if (flow == Flow.SERVER) builder.play().serverbound().addMain(type, codec, (payload, context) -> server.accept(payload, new PayloadContext(context, () -> clientPlayer.get())));
        else if (flow == Flow.CLIENT) builder.play().clientbound().addMain(type, codec, (payload, context) -> client.accept(payload, new PayloadContext(context, () -> clientPlayer.get())));
        else builder.play().bidirectional().addMain(type, codec, (payload, context) -> (context.isServerSide() ? server : client).accept(payload, new PayloadContext(context, () -> clientPlayer.get())));
    }
    /**
     * Builds the channel from everything registered so far, and a second call throws so the
     * channel is built only once.
     */
    public void finish() { if (channel != null) throw new IllegalStateException("Channel already built"); channel = builder.play().bidirectional().build(); }
    private void check(CustomPacketPayload payload, boolean toServer) {
        if (channel == null) throw new IllegalStateException("Channel not built");
        Flow flow = flows.get(payload.type().id());
        // An unknown id rejects the send. BOTH passes in either direction, SERVER passes only
        // toward the server, and CLIENT passes only toward a player.
        if (flow == null || (toServer && flow == Flow.CLIENT) || (!toServer && flow == Flow.SERVER)) throw new IllegalArgumentException("Unregistered or wrong-direction payload: " + payload.type().id());
    }
    public void sendToServer(CustomPacketPayload payload) { check(payload, true); channel.send(payload, PacketDistributor.SERVER.noArg()); }
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) { check(payload, false); channel.send(payload, PacketDistributor.PLAYER.with(player)); }
    /**
     * Returns false before finish(), for an unregistered type id, or when the remote end of the
     * connection lacks the channel.
     */
    public boolean hasChannel(Connection connection, Identifier type) { return channel != null && flows.containsKey(type) && channel.isRemotePresent(connection); }
    private enum Flow { SERVER, CLIENT, BOTH }
}
