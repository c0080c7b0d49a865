// Stand-in for Forge's NetworkContext: what Forge knows about a connection (the other side's channels).
package net.minecraftforge.network;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;

public final class NetworkContext {
    private static final Map<Connection, NetworkContext> CONTEXTS = Collections.synchronizedMap(new WeakHashMap<>());
    private final Set<Identifier> remoteChannels = new LinkedHashSet<>();

    public static NetworkContext get(Connection connection) {
        return CONTEXTS.computeIfAbsent(connection, ignored -> new NetworkContext());
    }

    /** The channels the other side announced. */
    public Set<Identifier> getRemoteChannels() {
        return remoteChannels;
    }
}
