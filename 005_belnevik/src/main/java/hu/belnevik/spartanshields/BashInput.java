/*
 * A shield bash request holding a hand index and a target entity id, sent as one byte plus a
 * four-byte int; decoding needs exactly 5 readable bytes, and the constructor accepts only hand 0
 * or 1 and a target of -1 or above, throwing otherwise.
 */
package hu.belnevik.spartanshields;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record BashInput(int hand, int target) {
    public static final StreamCodec<FriendlyByteBuf, BashInput> CODEC = StreamCodec.of(
            (buf, in) -> { buf.writeByte(in.hand()); buf.writeInt(in.target()); },
            buf -> {
                if (buf.readableBytes() != 5) throw new IllegalArgumentException("Invalid shield packet size");
                return new BashInput(buf.readUnsignedByte(), buf.readInt());
            });

    public BashInput { if (hand < 0 || hand > 1 || target < -1) throw new IllegalArgumentException("Invalid shield input"); }
}
