/*
 * Sends each player's saturation and exhaustion from server to client over an optional channel and
 * applies them through a plugged-in client receiver. After every server player tick, sync hands
 * the current values to STATE. STATE's callback sends type 1 as an Exhaustion packet and any other
 * type as a Saturation packet. This state is cleared per player at login and logout, and cleared
 * entirely when the server stops.
 */
package hu.belnevik.appleskin;

import hu.belnevik.appleskin.mixin.FoodDataAccess;

import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class AppleSync {
    /**
     * Each message carries a single float, written and read in the same order.
     */
    public record Exhaustion(float value) {
        public static Exhaustion decode(FriendlyByteBuf buffer) { return new Exhaustion(buffer.readFloat()); }
        public void encode(FriendlyByteBuf buffer) { buffer.writeFloat(value); }
    }

    public record Saturation(float value) {
        public static Saturation decode(FriendlyByteBuf buffer) { return new Saturation(buffer.readFloat()); }
        public void encode(FriendlyByteBuf buffer) { buffer.writeFloat(value); }
    }

    public static final SimpleChannel CHANNEL = ChannelBuilder.named("appleskin:sync")
            .networkProtocolVersion(1).optional().simpleChannel();
    public static final SyncState STATE = new SyncState();
    /**
     * This default throws until clientReceiver is called, which AppleSkinClient.register does only
     * on the physical client.
     */
    private static volatile BiConsumer<Integer, Float> clientReceiver =
            (type, value) -> { throw new IllegalStateException("AppleSkin S2C receiver reached before physical-client registration"); };

    public static void clientReceiver(BiConsumer<Integer, Float> receiver) {
        clientReceiver = receiver;
    }

    /** Message id 1 carries exhaustion, id 2 carries saturation. */
    public static void register() {
        CHANNEL.messageBuilder(Exhaustion.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Exhaustion::encode).decoder(Exhaustion::decode)
                .consumerMainThread((message, context) -> clientReceiver.accept(SyncState.EXHAUSTION, message.value())).add();
        CHANNEL.messageBuilder(Saturation.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Saturation::encode).decoder(Saturation::decode)
                .consumerMainThread((message, context) -> clientReceiver.accept(SyncState.SATURATION, message.value())).add();

        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> {
            // The tick listener fires for every player, but only server players are synced.
            if (event.player() instanceof ServerPlayer player) {
                sync(player);
            }
        });
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(event -> STATE.clear(event.getEntity().getUUID()));
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> STATE.clear(event.getEntity().getUUID()));
        ServerStoppedEvent.BUS.addListener(event -> STATE.clear());
    }

    public static float exhaustion(FoodData data) {
        return ((FoodDataAccess) data).appleskin$getExhaustion();
    }

    public static void sync(ServerPlayer player) {
        // Players whose client lacks the channel receive nothing.
        if (!CHANNEL.isRemotePresent(player.connection.getConnection())) {
            return;
        }
        FoodData data = player.getFoodData();
        STATE.update(player.getUUID(), data.getSaturationLevel(), exhaustion(data), (type, value) ->
                CHANNEL.send(type == SyncState.EXHAUSTION ? new Exhaustion(value) : new Saturation(value),
                        PacketDistributor.PLAYER.with(player)));
    }

    private AppleSync() {
    }
}
