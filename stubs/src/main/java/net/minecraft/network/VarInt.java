// Stand-in for Minecraft's VarInt: 7 bits a byte, the high bit marking more to come.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    private VarInt() {}

    public static int read(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            // Throws before reading a sixth byte; Minecraft reads it, then throws.
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte next = buffer.readByte();
            value |= (next & 127) << shift;
            if ((next & 128) == 0) return value;
        }
    }

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & -128) != 0) {
            buffer.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buffer.writeByte(value);
        return buffer;
    }
}
