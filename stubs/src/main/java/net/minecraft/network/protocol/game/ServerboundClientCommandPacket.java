// Stand-in for Minecraft's ServerboundClientCommandPacket: the client asks to respawn or for its statistics.
package net.minecraft.network.protocol.game;

public record ServerboundClientCommandPacket(Action action) implements net.minecraft.network.protocol.Packet<Object> {
    public enum Action { PERFORM_RESPAWN, REQUEST_STATS }

    public Action getAction() { return action; }
}
