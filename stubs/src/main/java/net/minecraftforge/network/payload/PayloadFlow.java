// Stand-in for Forge's PayloadFlow: one direction of a payload channel being built (payload types with codec and handler).
package net.minecraftforge.network.payload;

import java.util.function.BiConsumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;

public interface PayloadFlow<B, T> {
    <P extends CustomPacketPayload> PayloadFlow<B, T> addMain(CustomPacketPayload.Type<P> type, StreamCodec<B, P> codec,
                                                             BiConsumer<P, CustomPayloadEvent.Context> handler);

    Channel<T> build();
}
