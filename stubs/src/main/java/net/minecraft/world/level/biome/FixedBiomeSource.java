// Stand-in for Minecraft's FixedBiomeSource: one biome everywhere
package net.minecraft.world.level.biome;

/**
 * Resolves every position to the one held biome, ignoring the sampler, and lists that biome as its
 * only possible one.
 */
public class FixedBiomeSource extends net.minecraft.world.level.biome.BiomeSource {
    /** Data form: {"type": "minecraft:fixed", "biome": "<biome id>"}. */
    public static final com.mojang.serialization.MapCodec<FixedBiomeSource> CODEC =
            Biome.CODEC.fieldOf("biome").xmap(FixedBiomeSource::new, source -> source.biome);
    private final net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome;

    public FixedBiomeSource(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) { this.biome = biome; }

    @Override protected com.mojang.serialization.MapCodec<? extends BiomeSource> codec() { return CODEC; }
    @Override protected java.util.stream.Stream<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> collectPossibleBiomes() { return java.util.stream.Stream.of(biome); }
    @Override public BiomeResolver createResolver(Climate.Sampler sampler) { return (x, y, z) -> biome; }
}
