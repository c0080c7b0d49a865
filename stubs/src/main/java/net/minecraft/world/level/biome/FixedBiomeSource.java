// Stand-in for Minecraft's FixedBiomeSource: one biome everywhere
package net.minecraft.world.level.biome;

public class FixedBiomeSource extends net.minecraft.world.level.biome.BiomeSource {
    private final net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome;

    public FixedBiomeSource(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) { this.biome = biome; }

    @Override protected com.mojang.serialization.MapCodec<? extends BiomeSource> codec() { return com.mojang.serialization.MapCodec.unit(this); }
    @Override protected java.util.stream.Stream<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> collectPossibleBiomes() { return java.util.stream.Stream.of(biome); }
    @Override public BiomeResolver createResolver(Climate.Sampler sampler) { return (x, y, z) -> biome; }
}
