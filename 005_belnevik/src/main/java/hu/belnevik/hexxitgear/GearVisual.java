/*
 * Describes one ability visual for a caster entity. The constructor validates every field, and the
 * codec writes exactly ten bytes and rejects any other size.
 */
package hu.belnevik.hexxitgear;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record GearVisual(GearRules.Family family, int entityId, boolean first, int remaining) {
    public GearVisual {
        // remaining may not exceed the family's ability duration, so a decoded packet cannot claim
        // more ticks than the ability has.
        if (family == null || entityId < 0 || remaining < 0 || remaining > GearRules.ABILITIES.get(family).duration()) {
            throw new IllegalArgumentException("Invalid gear visual");
        }
    }

    public static final StreamCodec<FriendlyByteBuf, GearVisual> CODEC = StreamCodec.of(
            (buffer, visual) -> {
                buffer.writeByte(visual.family.ordinal());
                buffer.writeInt(visual.entityId);
                buffer.writeBoolean(visual.first);
                buffer.writeInt(visual.remaining);
            },
            buffer -> {
                // One ordinal byte, a four-byte entity id, a one-byte boolean and a four-byte
                // remaining count give 10 bytes.
                if (buffer.readableBytes() != Byte.BYTES + Integer.BYTES + 1 + Integer.BYTES) {
                    throw new IllegalArgumentException("Invalid gear visual packet size");
                }
                var ordinal = buffer.readUnsignedByte();
                // Checked before indexing values(), so an out-of-range byte is rejected with this
                // message.
                if (ordinal >= GearRules.Family.values().length) throw new IllegalArgumentException("Unknown gear visual");
                return new GearVisual(
                        GearRules.Family.values()[ordinal],
                        buffer.readInt(),
                        buffer.readBoolean(),
                        buffer.readInt()
                );
            }
    );
}
