/*
 * Checks that building the mod advertises a network channel named after the pack release, and that
 * login compares it: a client offering every server channel except that one, swapped for an older
 * release, is dropped with the pack mismatch message. A client offering the server's own set stays
 * connected.
 */
package hu.belnevik.hexxit26;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;
import testing.Game;

class PackVersionChannelsTest {
    @Test
    void buildingTheModRegistersTheChannelThatAdvertisesThePackRelease() {
        Game.host();
        assertTrue(NetworkRegistry.getChannelNames().contains(Identifier.parse("hexxit26:pack_release/v1/1.0.0")),
                NetworkRegistry.getChannelNames()::toString);
    }

    @Test
    void aClientOfAnIncompatiblePackReleaseIsRefusedAtLoginWithThePackMessage() {
        // Starts from the server's own channel versions, so the release channel is the only
        // difference.
        Map<Identifier, Integer> client = new HashMap<>(NetworkRegistry.versions());
        client.remove(Identifier.parse("hexxit26:pack_release/v1/1.0.0"));
        client.put(Identifier.parse("hexxit26:pack_release/v1/0.9.0"), 1);
        ServerPlayer player = Game.host().join("OldRelease", client);
        Connection connection = player.connection.getConnection();
        assertFalse(connection.isConnected());
        assertFalse(Game.server().getPlayerList().getPlayers().contains(player));
        // The last thing sent on the closed connection is the disconnect reason, read here as a
        // translatable component.
        TranslatableContents reason = (TranslatableContents) ((Component) connection.sent.getLast()).getContents();
        assertEquals("disconnect.hexxit26.pack_version.mismatch", reason.getKey());
        // Control case: the same server accepts the unchanged set, so the refusal above comes from
        // the release channel alone.
        ServerPlayer current = Game.host().join("SameRelease", NetworkRegistry.versions());
        assertTrue(current.connection.getConnection().isConnected());
        Game.leave(current);
    }
}
