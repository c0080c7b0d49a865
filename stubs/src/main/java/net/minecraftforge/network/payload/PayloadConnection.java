// Stand-in for Forge's payload channel builder: payload types by direction, each with its codec and handler.
package net.minecraftforge.network.payload;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

public final class PayloadConnection<T> {
    private final Identifier name;
    private final boolean optional;
    private final java.util.function.Function<Map<Identifier, Channel.Entry<?>>, Channel<T>> factory;
    private final Map<Identifier, Channel.Entry<?>> entries = new LinkedHashMap<>();

    public PayloadConnection(Identifier name, boolean optional, java.util.function.Function<Map<Identifier, Channel.Entry<?>>, Channel<T>> factory) {
        this.name = name;
        this.optional = optional;
        this.factory = factory;
    }

    /**
     * In this stub, play() returns the same builder and changes nothing; Forge's play() selects
     * the play protocol for the payloads that follow.
     */
    public PayloadConnection<T> play() { return this; }

    public Flow serverbound() { return new Flow(true, false); }

    public Flow clientbound() { return new Flow(false, true); }

    public Flow bidirectional() { return new Flow(true, true); }

    public final class Flow implements PayloadFlow<RegistryFriendlyByteBuf, T> {
        private final boolean toServer, toClient;

        Flow(boolean toServer, boolean toClient) {
            this.toServer = toServer;
            this.toClient = toClient;
        }

        public <P extends CustomPacketPayload> Flow addMain(CustomPacketPayload.Type<P> type, StreamCodec<RegistryFriendlyByteBuf, P> codec,
                                                           BiConsumer<P, CustomPayloadEvent.Context> handler) {
            if (entries.putIfAbsent(type.id(), new Channel.Entry<>(codec, toServer ? handler : null, toClient ? handler : null)) != null)
                throw new IllegalStateException("Duplicate payload " + type.id() + " on " + name);
            return this;
        }

        public Channel<T> build() {
            return factory.apply(entries);
        }
    }
}
