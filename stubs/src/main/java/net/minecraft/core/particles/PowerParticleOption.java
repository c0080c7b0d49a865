// Stand-in for Minecraft's PowerParticleOption: a particle with a power (strength) setting.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record PowerParticleOption(ParticleType<PowerParticleOption> type, float power) implements ParticleOptions {
    public static PowerParticleOption create(ParticleType<PowerParticleOption> type, float power) {
        return new PowerParticleOption(type, power);
    }

    @Override public ParticleType<PowerParticleOption> getType() { return type; }

    /** The particle type whose options carry a power. */
    public static final class Type extends ParticleType<PowerParticleOption> {
        private final MapCodec<PowerParticleOption> codec = Codec.FLOAT.optionalFieldOf("power", 1.0F).xmap(power -> new PowerParticleOption(this, power), PowerParticleOption::power);
        private final StreamCodec<RegistryFriendlyByteBuf, PowerParticleOption> stream = StreamCodec.of((buffer, value) -> buffer.writeFloat(value.power()), buffer -> new PowerParticleOption(this, buffer.readFloat()));

        public Type(boolean overrideLimiter) { super(overrideLimiter); }

        @Override public MapCodec<PowerParticleOption> codec() { return codec; }

        @Override public StreamCodec<? super RegistryFriendlyByteBuf, PowerParticleOption> streamCodec() { return stream; }
    }
}
