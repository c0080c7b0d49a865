/*
 * Particle options that carry a particle type and an array of integer arguments, which particle
 * factories read by position. The array is copied on the way in and on every read, so no caller
 * can change a stored instance. Equality and hashing compare the type by identity and the
 * arguments by content.
 */
package hu.belnevik.aoa.hunter.particle;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class LegacyAoaParticleOptions implements ParticleOptions {
    /**
     * Upper bound on argument count, shared with the codecs in LegacyAoaParticleType.
     */
    public static final int MAX_WIRE_ARGUMENTS = 1024;

    private final ParticleType<LegacyAoaParticleOptions> type;
    private final int[] arguments;

    public LegacyAoaParticleOptions(ParticleType<LegacyAoaParticleOptions> type, int... arguments) {
        // A null type fails here rather than when the options are sent or rendered.
        this.type = Objects.requireNonNull(type);
        if (arguments.length > MAX_WIRE_ARGUMENTS) {
            throw new IllegalArgumentException("Too many particle arguments");
        }
        // Copied so later changes to the caller's array leave these options unchanged.
        this.arguments = arguments.clone();
    }

    @Override
    public ParticleType<LegacyAoaParticleOptions> getType() {
        return this.type;
    }

    public int[] arguments() {
        // Each call allocates a new copy.
        return this.arguments.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LegacyAoaParticleOptions particle
                && this.type == particle.type
                && Arrays.equals(this.arguments, particle.arguments);
    }

    @Override
    public int hashCode() {
        // Uses the identity hash of the type to match the == comparison in equals.
        return 31 * System.identityHashCode(this.type) + Arrays.hashCode(this.arguments);
    }
}
