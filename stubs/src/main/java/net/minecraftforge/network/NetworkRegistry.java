// Stand-in for Forge's NetworkRegistry: the channels built so far with their versions, the list a peer is told about.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class NetworkRegistry {
    private static final Map<Identifier, Integer> CHANNELS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Set<Identifier> OPTIONAL = Collections.synchronizedSet(new LinkedHashSet<>());

    private NetworkRegistry() {}

    static void register(Identifier name, int version, boolean optional) {
        CHANNELS.put(name, version);
        if (optional) OPTIONAL.add(name);
    }

    /** Every channel name registered on this side. */
    public static Set<Identifier> getChannelNames() { return Set.copyOf(CHANNELS.keySet()); }

    /** Every channel with its protocol version: what this side announces in the login handshake. */
    public static Map<Identifier, Integer> versions() { return Map.copyOf(CHANNELS); }

    /** This side's channels that the other side's lacks (unless optional) or has at another version. */
    static List<Identifier> mismatches(Map<Identifier, Integer> remote) {
        List<Identifier> mismatched = new ArrayList<>();
        versions().forEach((name, version) -> {
            if (remote.containsKey(name) ? !remote.get(name).equals(version) : !OPTIONAL.contains(name)) mismatched.add(name);
        });
        return mismatched;
    }
}
