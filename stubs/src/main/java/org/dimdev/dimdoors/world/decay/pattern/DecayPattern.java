// Stand-in for dimdoors' DecayPattern: one rule for how limbo decays blocks (kept as its data).
package org.dimdev.dimdoors.world.decay.pattern;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

public record DecayPattern(JsonElement data) {
    public static final Codec<DecayPattern> CODEC = Codec.PASSTHROUGH.xmap(d -> new DecayPattern(d.convert(JsonOps.INSTANCE).getValue()), p -> new Dynamic<>(JsonOps.INSTANCE, p.data()));
}
