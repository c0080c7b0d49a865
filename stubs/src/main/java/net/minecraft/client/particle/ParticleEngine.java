// Stand-in for Minecraft's ParticleEngine: makes particles through the providers registered per type
// and ticks the live ones (nothing is drawn).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** A new live particle, or null when no provider makes this type (or there is no level). */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null || Minecraft.getInstance().level == null) return null;
        Particle particle = provider.createParticle(options, Minecraft.getInstance().level, x, y, z, xd, yd, zd, random);
        if (particle != null) particles.add(particle);
        return particle;
    }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
    }

    public List<Particle> particles() { return particles; }
}
