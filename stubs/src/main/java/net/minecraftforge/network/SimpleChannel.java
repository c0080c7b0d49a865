// Stand-in for Forge's SimpleChannel: messages by id with their encoder, decoder and handler. A send
// goes through the encoder and decoder (so the wire format is exercised) and is then handled by the
// other side in this process: to the server with the link's player as sender; to a player, recorded
// on its connection and handled by the client when one is attached.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class SimpleChannel {
    private final Identifier name;
    private final int version;
    private final boolean optional;
    private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();
    private boolean built;

    private record Message<T>(Class<T> type, int id, NetworkDirection direction,
            BiConsumer<T, RegistryFriendlyByteBuf> encoder, Function<RegistryFriendlyByteBuf, T> decoder,
            BiConsumer<T, CustomPayloadEvent.Context> consumer) {}

    SimpleChannel(Identifier name, int version, boolean optional) {
        this.name = name;
        this.version = version;
        this.optional = optional;
    }

    public Identifier getName() { return name; }

    public int getProtocolVersion() { return version; }

    public <T> MessageBuilder<T> messageBuilder(Class<T> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    /** With the next free id. */
    public <T> MessageBuilder<T> messageBuilder(Class<T> type, NetworkDirection direction) {
        int id = 0;
        for (Message<?> other : messages.values()) id = Math.max(id, other.id() + 1);
        return new MessageBuilder<>(type, id, direction);
    }

    public SimpleChannel build() {
        built = true;
        return this;
    }

    public boolean isRemotePresent(Connection connection) {
        return connection != null && (!optional || connection.remoteChannels.test(name.toString()));
    }

    @SuppressWarnings("unchecked")
    private <T> T roundTrip(Message<T> message, Object value, RegistryAccess access) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            message.encoder().accept((T) value, buffer);
            return message.decoder().apply(buffer);
        } finally {
            buffer.release();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Message<T> message(Object value) {
        Message<T> message = (Message<T>) messages.get(value.getClass());
        if (message == null) throw new IllegalArgumentException("Unregistered message " + value.getClass() + " on " + name);
        return message;
    }

    public void send(Object value, PacketDistributor.Target target) {
        if (target.toServer()) {
            Connection connection = Minecraft.getInstance().getConnection() == null ? null
                    : Minecraft.getInstance().getConnection().getConnection();
            if (connection == null || connection.player == null) return;
            deliverToServer(value, connection.player);
            return;
        }
        ServerPlayer player = target.player();
        Connection connection = player.connection.getConnection();
        Message<Object> message = message(value);
        Object decoded = roundTrip(message, value, player.registryAccess());
        connection.send(decoded);
        if (connection.clientAttached) message.consumer().accept(decoded, new CustomPayloadEvent.Context(null));
    }

    /** A message arriving at the server from a player's client. */
    public void deliverToServer(Object value, ServerPlayer sender) {
        Message<Object> message = message(value);
        if (message.direction() != NetworkDirection.PLAY_TO_SERVER)
            throw new IllegalArgumentException(value.getClass() + " does not go to the server");
        Object decoded = roundTrip(message, value, sender.registryAccess());
        message.consumer().accept(decoded, new CustomPayloadEvent.Context(sender));
    }

    public final class MessageBuilder<T> {
        private final Class<T> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<T, RegistryFriendlyByteBuf> encoder;
        private Function<RegistryFriendlyByteBuf, T> decoder;
        private BiConsumer<T, CustomPayloadEvent.Context> consumer;

        MessageBuilder(Class<T> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<T> encoder(BiConsumer<T, RegistryFriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<T> decoder(Function<RegistryFriendlyByteBuf, T> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * The handler is stored and later called at once on the sending thread, unlike Forge,
         * which queues it on the main thread and marks the packet handled.
         */
        public MessageBuilder<T> consumerMainThread(BiConsumer<T, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public SimpleChannel add() {
            if (built) throw new IllegalStateException("Channel " + name + " is already built");
            for (Message<?> other : messages.values())
                if (other.id() == id) throw new IllegalStateException("Duplicate message id " + id + " on " + name);
            messages.put(type, new Message<>(type, id, direction, encoder, decoder, consumer));
            return SimpleChannel.this;
        }
    }
}
