// Stand-in for Forge's RegisterParticleProvidersEvent: particle types get their client factories here.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterParticleProvidersEvent {
    public static final EventBus<RegisterParticleProvidersEvent> BUS = EventBus.create(RegisterParticleProvidersEvent.class);
    /**
     * One static map shared by every event instance, in which a later registration for a type
     * replaces the earlier one; Forge's event instead hands each provider or sprite-set factory to
     * the client's particle engine.
     */
    public static final Map<ParticleType<?>, Object> PROVIDERS = new LinkedHashMap<>();
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> factory) { PROVIDERS.put(type, factory); }
    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) { PROVIDERS.put(type, provider); }
}
