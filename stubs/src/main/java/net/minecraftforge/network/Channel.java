// Stand-in for Forge's Channel: a built payload channel. A send is encoded and decoded with the payload's
// codec and handled in this process: to the server with the link's player as sender; to a player,
// recorded on its connection and handled by the client when one is attached.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class Channel<T> {
    /** One registered payload: its codec and who handles it on each side (null: not accepted there). */
    public record Entry<P>(StreamCodec<RegistryFriendlyByteBuf, P> codec, BiConsumer<P, CustomPayloadEvent.Context> server,
                           BiConsumer<P, CustomPayloadEvent.Context> client) {}

    private final Identifier name;
    private final boolean optional;
    private final Map<Identifier, Entry<?>> entries;

    Channel(Identifier name, boolean optional, Map<Identifier, Entry<?>> entries) {
        this.name = name;
        this.optional = optional;
        this.entries = Map.copyOf(entries);
    }

    /** Which protocol versions a peer may have: is the channel present on the peer, and with what version. */
    @FunctionalInterface
    public interface VersionTest {
        enum Status { PRESENT, MISSING, VANILLA }

        boolean accepts(Status status, int version);

        static VersionTest exact(int version) {
            return (status, remote) -> status == Status.PRESENT && remote == version;
        }
    }

    public Identifier getName() { return name; }

    public boolean isRemotePresent(Connection connection) {
        return connection != null && (!optional || connection.remoteChannels.test(name.toString()));
    }

    @SuppressWarnings("unchecked")
    private <P> P roundTrip(Entry<P> entry, Object payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            entry.codec().encode(buffer, (P) payload);
            return entry.codec().decode(buffer);
        } finally {
            buffer.release();
        }
    }

    @SuppressWarnings("unchecked")
    public void send(T payload, PacketDistributor.Target target) {
        Identifier id = ((CustomPacketPayload) payload).type().id();
        Entry<Object> entry = (Entry<Object>) entries.get(id);
        if (entry == null) throw new IllegalArgumentException("Unregistered payload " + id + " on " + name);
        if (target.toServer()) {
            Connection connection = Minecraft.getInstance().getConnection() == null ? null : Minecraft.getInstance().getConnection().getConnection();
            if (connection == null || connection.player == null) return;
            if (entry.server() == null) throw new IllegalArgumentException(id + " does not go to the server");
            entry.server().accept(roundTrip(entry, payload, connection.player.registryAccess()), new CustomPayloadEvent.Context(connection.player));
            return;
        }
        ServerPlayer player = target.player();
        Connection connection = player.connection.getConnection();
        Object decoded = roundTrip(entry, payload, player.registryAccess());
        connection.send(decoded);
        if (connection.clientAttached && entry.client() != null) entry.client().accept(decoded, new CustomPayloadEvent.Context(null));
    }
}
