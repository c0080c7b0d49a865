// Stand-in for Minecraft's DimensionType: the vertical extent, sky, ceiling and coordinate scale of a kind of dimension.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling, int logicalHeight, double coordinateScale) {
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight),
            Codec.BOOL.fieldOf("has_ceiling").forGetter(DimensionType::hasCeiling),
            Codec.INT.fieldOf("logical_height").forGetter(DimensionType::logicalHeight),
            Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale)
    ).apply(i, DimensionType::new));
    /** A dimension type by registry id. */
    public static final Codec<net.minecraft.core.Holder<DimensionType>> CODEC = net.minecraft.resources.RegistryFixedCodec.create(net.minecraft.core.registries.Registries.DIMENSION_TYPE);

    public DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling) {
        this(minY, height, hasSkyLight, hasCeiling, height, 1.0);
    }

    /** A dimension's folder in the world: the world root for the overworld, dimensions/<namespace>/<path> otherwise (as the stand-in's levels save). */
    public static java.nio.file.Path getStorageFolder(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, java.nio.file.Path root) {
        if (dimension == net.minecraft.world.level.Level.OVERWORLD) return root;
        return root.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath());
    }

    /** The clock that drives this dimension's day: the overworld clock. */
    public java.util.Optional<net.minecraft.core.Holder<net.minecraft.world.clock.WorldClock>> defaultClock() {
        var key = net.minecraft.world.clock.WorldClocks.OVERWORLD;
        return java.util.Optional.of(net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.WORLD_CLOCK).getOrThrow(key));
    }
}
