// Stand-in for Forge's NetworkInitialization: Forge's own channels (PLAY carries menu opening data).
package net.minecraftforge.network;

import net.minecraft.network.Connection;

public enum NetworkInitialization {
    PLAY;

    /** Forge's own channels are there on every connection. */
    public boolean isRemotePresent(Connection connection) {
        return connection != null;
    }
}
