// Stand-in for Minecraft's ServerboundRenameItemPacket: the name typed into the anvil box (up to 32767 characters on the wire).
package net.minecraft.network.protocol.game;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ServerboundRenameItemPacket implements net.minecraft.network.protocol.Packet<Object> {
    public static final StreamCodec<FriendlyByteBuf, ServerboundRenameItemPacket> STREAM_CODEC =
            StreamCodec.of((buffer, packet) -> buffer.writeUtf(packet.name), buffer -> new ServerboundRenameItemPacket(buffer.readUtf()));

    private final String name;

    public ServerboundRenameItemPacket(String name) { this.name = name; }

    public String getName() { return name; }
}
