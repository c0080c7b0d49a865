/*
 * Payload with no data: encoding writes nothing, and decoding throws if any byte remains, so only
 * an empty message is accepted.
 */
package hu.belnevik.hexxitgear;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record GearInput() {
    public static final StreamCodec<FriendlyByteBuf, GearInput> CODEC = StreamCodec.of(
            (buffer, input) -> {},
            buffer -> {
                if (buffer.readableBytes() != 0) {
                    throw new IllegalArgumentException("Gear input is intent-only");
                }
                return new GearInput();
            }
    );
}
