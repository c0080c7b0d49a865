// Stand-in for Minecraft's ClientboundTakeItemEntityPacket: an item entity picked up by an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundTakeItemEntityPacket(int itemId, int playerId, int amount) implements Packet<Void> {
    public int getItemId() { return itemId; }
    public int getPlayerId() { return playerId; }
    public int getAmount() { return amount; }
}
