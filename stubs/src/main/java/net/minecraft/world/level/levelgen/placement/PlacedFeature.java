// Stand-in for Minecraft's PlacedFeature: a feature with its placement
package net.minecraft.world.level.levelgen.placement;

public record PlacedFeature(net.minecraft.core.Holder<net.minecraft.world.level.levelgen.feature.Feature> feature) {
    public static final com.mojang.serialization.Codec<PlacedFeature> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            net.minecraft.world.level.levelgen.feature.Feature.DIRECT_CODEC.xmap(net.minecraft.core.Holder::direct, net.minecraft.core.Holder::value).fieldOf("feature").forGetter(PlacedFeature::feature)
    ).apply(i, PlacedFeature::new));
    public static final com.mojang.serialization.Codec<net.minecraft.core.HolderSet<PlacedFeature>> LIST_CODEC = net.minecraft.core.RegistryCodecs.homogeneousList(net.minecraft.core.registries.Registries.PLACED_FEATURE);
}
