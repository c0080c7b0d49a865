/*
 * Particle type whose options are stored as a list of integers. A map codec for data uses an
 * optional "args" list, and a stream codec for the network uses a length-prefixed varint array.
 * Both build LegacyAoaParticleOptions bound to this type instance and cap the count at
 * MAX_WIRE_ARGUMENTS.
 */
package hu.belnevik.aoa.hunter.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class LegacyAoaParticleType extends ParticleType<LegacyAoaParticleOptions> {
    /**
     * Accepts 0 to 1024 ints; an absent "args" field decodes to an empty list, which leaves every
     * factory slot at its default.
     */
    private final MapCodec<LegacyAoaParticleOptions> codec = Codec.INT.listOf(0, LegacyAoaParticleOptions.MAX_WIRE_ARGUMENTS)
            .optionalFieldOf("args", List.of())
            .xmap(arguments -> new LegacyAoaParticleOptions(LegacyAoaParticleType.this, arguments.stream()
                            .mapToInt(Integer::intValue)
                            .toArray()),
                    particle -> Arrays.stream(particle.arguments()).boxed().toList());

    private final StreamCodec<RegistryFriendlyByteBuf, LegacyAoaParticleOptions> stream = StreamCodec.of(
            (buffer, particle) -> buffer.writeVarIntArray(particle.arguments()),
            buffer -> new LegacyAoaParticleOptions(LegacyAoaParticleType.this,
                    buffer.readVarIntArray(LegacyAoaParticleOptions.MAX_WIRE_ARGUMENTS))
    );

    /**
     * The flag is stored by ParticleType and read back through getOverrideLimiter in
     * LegacyParticleDispatch.
     */
    public LegacyAoaParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public MapCodec<LegacyAoaParticleOptions> codec() {
        return this.codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, LegacyAoaParticleOptions> streamCodec() {
        return this.stream;
    }
}
