// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the pack names, registered at class init.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType BUBBLE = register("bubble");
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator");
    public static final ParticleType<PowerParticleOption> DRAGON_BREATH = Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace("dragon_breath"), new PowerParticleOption.Type(false));
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType FIREWORK = register("firework");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType ITEM_SLIME = register("item_slime");
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke");
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType SNOWFLAKE = register("snowflake");
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack");
    private ParticleTypes() {}
    private static SimpleParticleType register(String name) {
        // Builds every kind with overrideLimiter false, whereas Minecraft gives damage_indicator
        // and sweep_attack true, so getOverrideLimiter differs for those two.
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
