// Stand-in for Forge's NetworkRegistry: the names of the channels built so far, the list a peer is told about.
package net.minecraftforge.network;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class NetworkRegistry {
    private static final Set<Identifier> CHANNELS = Collections.synchronizedSet(new LinkedHashSet<>());

    private NetworkRegistry() {}

    static void register(Identifier name) { CHANNELS.add(name); }

    /** Every channel name registered on this side. */
    public static Set<Identifier> getChannelNames() { return Set.copyOf(CHANNELS); }
}
