// Stand-in for Minecraft's PlacedFeature: a feature with its placement
package net.minecraft.world.level.levelgen.placement;

public record PlacedFeature(net.minecraft.core.Holder<net.minecraft.world.level.levelgen.feature.Feature> feature, java.util.List<PlacementModifier> placement) {
    /** Its feature: a configured feature's id (worldgen/configured_feature), or the feature inline. */
    private static final com.mojang.serialization.Codec<net.minecraft.core.Holder<net.minecraft.world.level.levelgen.feature.Feature>> FEATURE_CODEC = com.mojang.serialization.Codec.either(
            net.minecraft.resources.RegistryFixedCodec.create(net.minecraft.core.registries.Registries.FEATURE),
            net.minecraft.world.level.levelgen.feature.Feature.DIRECT_CODEC.xmap(net.minecraft.core.Holder::direct, net.minecraft.core.Holder::value)
    ).xmap(either -> either.map(holder -> holder, holder -> holder), holder -> holder.kind() == net.minecraft.core.Holder.Kind.REFERENCE ? com.mojang.datafixers.util.Either.left(holder) : com.mojang.datafixers.util.Either.right(holder));
    public static final com.mojang.serialization.Codec<PlacedFeature> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            FEATURE_CODEC.fieldOf("feature").forGetter(PlacedFeature::feature),
            PlacementModifier.CODEC.listOf().optionalFieldOf("placement", java.util.List.of()).forGetter(PlacedFeature::placement)
    ).apply(i, PlacedFeature::new));
    public static final com.mojang.serialization.Codec<net.minecraft.core.HolderSet<PlacedFeature>> LIST_CODEC = net.minecraft.core.RegistryCodecs.homogeneousList(net.minecraft.core.registries.Registries.PLACED_FEATURE);

    public PlacedFeature(net.minecraft.core.Holder<net.minecraft.world.level.levelgen.feature.Feature> feature) { this(feature, java.util.List.of()); }

    /** Tries the feature at each position its placement makes of the origin, in order; true when one placed. */
    public boolean placeWithBiomeCheck(net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.chunk.ChunkGenerator generator,
                                       net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos origin) {
        PlacementModifier.Context context = new PlacementModifier.Context(level, generator, this);
        java.util.stream.Stream<net.minecraft.core.BlockPos> positions = java.util.stream.Stream.of(origin);
        for (PlacementModifier modifier : placement) positions = positions.flatMap(pos -> modifier.getPositions(context, random, pos));
        boolean[] placed = {false};
        positions.forEach(pos -> placed[0] |= feature.value().place(level, generator, random, pos));
        return placed[0];
    }

    /** Compared by identity, as the game's placed features are (two entries with the same values stay apart). */
    @Override public boolean equals(Object other) { return this == other; }

    @Override public int hashCode() { return System.identityHashCode(this); }
}
