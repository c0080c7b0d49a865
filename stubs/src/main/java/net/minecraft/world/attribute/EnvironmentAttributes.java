// Stand-in for Minecraft's EnvironmentAttributes: the values of the environment at a place
// (natural spawns, moon phase, sky colour), each with its default.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<net.minecraft.world.level.biome.MobSpawnSettings> NATURAL_MOB_SPAWNS = new EnvironmentAttribute<>("natural_mob_spawns", net.minecraft.world.level.biome.MobSpawnSettings.EMPTY);
    public static final EnvironmentAttribute<MoonPhase> MOON_PHASE = new EnvironmentAttribute<>("moon_phase", MoonPhase.FULL_MOON);
    public static final EnvironmentAttribute<org.joml.Vector3fc> SKY_COLOR = new EnvironmentAttribute<>("sky_color", new org.joml.Vector3f(0.47F, 0.65F, 1.0F));
    public static final EnvironmentAttribute<org.joml.Vector3fc> FOG_COLOR = new EnvironmentAttribute<>("fog_color", new org.joml.Vector3f(0.75F, 0.85F, 1.0F));
    public static final EnvironmentAttribute<Float> CREATURE_WORLD_GEN_SPAWN_PROBABILITY = new EnvironmentAttribute<>("creature_world_gen_spawn_probability", 0.1F);

    private EnvironmentAttributes() {}
}
