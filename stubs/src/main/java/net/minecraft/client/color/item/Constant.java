// Stand-in for Minecraft's Constant tint source: one fixed ARGB colour.
package net.minecraft.client.color.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public record Constant(int value) implements ItemTintSource {
    public static final MapCodec<Constant> MAP_CODEC = Codec.INT.fieldOf("value").xmap(Constant::new, Constant::value);

    @Override public MapCodec<Constant> type() { return MAP_CODEC; }
}
