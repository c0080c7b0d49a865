// Stand-in for Forge's ForgePacketHandler: the login handshake's check of the other side's mod channels.
package net.minecraftforge.network;

import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.packets.ChannelVersions;
import net.minecraftforge.network.packets.ModMismatchData;

public class ForgePacketHandler {
    /**
     * The other side's channels with their versions are recorded on the connection; one of this
     * side's channels that it lacks (unless optional) or has at another version disconnects, and
     * the server tells the client which ones.
     */
    public void handleChannelVersions(ChannelVersions packet, CustomPayloadEvent.Context context) {
        Connection connection = context.getConnection();
        NetworkContext.get(connection).getRemoteChannels().addAll(packet.channels().keySet());
        context.setPacketHandled(true);
        List<Identifier> mismatched = NetworkRegistry.mismatches(packet.channels());
        if (mismatched.isEmpty()) return;
        if (context.isServerSide()) connection.send(new ModMismatchData(mismatched));
        connection.disconnect(mismatch(mismatched));
    }

    /** The client learns which channels the server refused it for, and disconnects naming them. */
    public void handleModMismatchData(ModMismatchData packet, CustomPayloadEvent.Context context) {
        context.setPacketHandled(true);
        context.getConnection().disconnect(mismatch(packet.mismatched()));
    }

    private static Component mismatch(List<Identifier> channels) {
        return Component.translatableWithFallback("multiplayer.disconnect.mod_channel_mismatch", "Mismatched mod channels: %s", channels.toString());
    }
}
