/*
 * Sets up a clientbound play channel that sends loot snapshot packets to players, with the client
 * passing each received packet to SnapshotCache. The channel is built during common setup. send
 * pushes every packet in LootSnapshot.packets to one player, and syncAll does this for everyone
 * online.
 */
package hu.belnevik.lootbags;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.payload.PayloadFlow;

@Mod.EventBusSubscriber(modid = "lootbags")
final class LootNetwork {
  /**
   * Null until setup runs; send checks this and returns quietly if the channel was never built.
   */
  private static Channel<CustomPacketPayload> channel;

  @SubscribeEvent
  public static void setup(FMLCommonSetupEvent event) {
    PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> flow = ChannelBuilder.named("lootbags:catalog")
      .networkProtocolVersion(2).payloadChannel().play().clientbound();
    flow.addMain(LootSnapshot.Packet.TYPE, LootSnapshot.Packet.CODEC, (packet, context) -> SnapshotCache.receive(packet));
    channel = flow.build();
  }

  static void send(ServerPlayer player) {
    if (channel == null) return;
    // Sends each packet separately, in list order, to this player only.
    for (LootSnapshot.Packet packet : LootSnapshot.packets) channel.send(packet, PacketDistributor.PLAYER.with(player));
  }

  static void syncAll(MinecraftServer server) {
    for (ServerPlayer p : server.getPlayerList().getPlayers()) send(p);
  }

  private LootNetwork() {}
}
