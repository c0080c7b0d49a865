// Stand-in for Minecraft's PlacedFeature: a feature with its placement
package net.minecraft.world.level.levelgen.placement;

public record PlacedFeature(net.minecraft.core.Holder<net.minecraft.world.level.levelgen.feature.Feature> feature) {
    /** Its feature: a configured feature's id (worldgen/configured_feature), or the feature inline. */
    private static final com.mojang.serialization.Codec<net.minecraft.core.Holder<net.minecraft.world.level.levelgen.feature.Feature>> FEATURE_CODEC = com.mojang.serialization.Codec.either(
            net.minecraft.resources.RegistryFixedCodec.create(net.minecraft.core.registries.Registries.FEATURE),
            net.minecraft.world.level.levelgen.feature.Feature.DIRECT_CODEC.xmap(net.minecraft.core.Holder::direct, net.minecraft.core.Holder::value)
    ).xmap(either -> either.map(holder -> holder, holder -> holder), holder -> holder.kind() == net.minecraft.core.Holder.Kind.REFERENCE ? com.mojang.datafixers.util.Either.left(holder) : com.mojang.datafixers.util.Either.right(holder));
    public static final com.mojang.serialization.Codec<PlacedFeature> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            FEATURE_CODEC.fieldOf("feature").forGetter(PlacedFeature::feature)
    ).apply(i, PlacedFeature::new));
    public static final com.mojang.serialization.Codec<net.minecraft.core.HolderSet<PlacedFeature>> LIST_CODEC = net.minecraft.core.RegistryCodecs.homogeneousList(net.minecraft.core.registries.Registries.PLACED_FEATURE);
}
