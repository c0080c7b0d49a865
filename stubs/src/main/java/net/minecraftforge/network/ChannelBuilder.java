// Stand-in for Forge's ChannelBuilder: names a channel and its protocol version, then builds it.
package net.minecraftforge.network;

import net.minecraft.resources.Identifier;

public final class ChannelBuilder {
    private final Identifier name;
    private int version;
    private boolean optional;

    private ChannelBuilder(Identifier name) {
        this.name = name;
    }

    public static ChannelBuilder named(String name) { return new ChannelBuilder(Identifier.parse(name)); }

    public static ChannelBuilder named(Identifier name) { return new ChannelBuilder(name); }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.version = version;
        return this;
    }

    public ChannelBuilder acceptedVersions(Object versions) { return this; }

    public ChannelBuilder optional() {
        optional = true;
        return this;
    }

    public SimpleChannel simpleChannel() {
        NetworkRegistry.register(name, version, optional);
        return new SimpleChannel(name, version, optional);
    }

    /** A channel of typed payloads. */
    public net.minecraftforge.network.payload.PayloadConnection<net.minecraft.network.protocol.common.custom.CustomPacketPayload> payloadChannel() {
        NetworkRegistry.register(name, version, optional);
        return new net.minecraftforge.network.payload.PayloadConnection<>(name, optional, entries -> new Channel<>(name, optional, entries));
    }

    /** A channel that only announces its name (and version) to the other side. */
    public EventNetworkChannel eventNetworkChannel() {
        NetworkRegistry.register(name, version, optional);
        return new EventNetworkChannel(name, version, optional);
    }
}
