// Stand-in for Minecraft's PlacementModifier and the vanilla modifiers placed features name in data
// (count, in_square, height_range with a uniform height, heightmap, rarity_filter, biome): each turns
// one position into the positions the feature is tried at.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

public interface PlacementModifier {
    /** Where the feature is being placed: the level, its generator and the placed feature itself. */
    record Context(WorldGenLevel level, ChunkGenerator generator, PlacedFeature feature) {}

    Stream<BlockPos> getPositions(Context context, RandomSource random, BlockPos pos);

    String type();

    /** The feature is tried count times at the same position. */
    record Count(int count) implements PlacementModifier {
        @Override public Stream<BlockPos> getPositions(Context context, RandomSource random, BlockPos pos) { return Stream.generate(() -> pos).limit(count); }
        @Override public String type() { return "minecraft:count"; }
    }

    /** A random spot of the chunk's 16x16 columns. */
    record InSquare() implements PlacementModifier {
        @Override public Stream<BlockPos> getPositions(Context context, RandomSource random, BlockPos pos) {
            int x = random.nextInt(16) + pos.getX(), z = random.nextInt(16) + pos.getZ();
            return Stream.of(new BlockPos(x, pos.getY(), z));
        }
        @Override public String type() { return "minecraft:in_square"; }
    }

    /** A height as data writes it: {"absolute": y}, {"above_bottom": n} or {"below_top": n}. */
    record Anchor(String kind, int value) {
        static final Codec<Anchor> CODEC = Codec.unboundedMap(Codec.STRING, Codec.INT).comapFlatMap(map -> map.size() == 1
                        && Map.of("absolute", 0, "above_bottom", 0, "below_top", 0).containsKey(map.keySet().iterator().next())
                        ? DataResult.success(new Anchor(map.keySet().iterator().next(), map.values().iterator().next()))
                        : DataResult.error(() -> "Not a vertical anchor: " + map),
                anchor -> Map.of(anchor.kind, anchor.value));

        int resolve(WorldGenLevel level) {
            return switch (kind) {
                case "above_bottom" -> level.getMinY() + value;
                case "below_top" -> level.getMaxY() - value;
                default -> value;
            };
        }
    }

    /** A y drawn uniformly between two anchors. */
    record HeightRange(Anchor min, Anchor max) implements PlacementModifier {
        private static final MapCodec<HeightRange> UNIFORM = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(h -> "minecraft:uniform"),
                Anchor.CODEC.fieldOf("min_inclusive").forGetter(HeightRange::min),
                Anchor.CODEC.fieldOf("max_inclusive").forGetter(HeightRange::max)
        ).apply(i, (type, min, max) -> new HeightRange(min, max)));

        @Override public Stream<BlockPos> getPositions(Context context, RandomSource random, BlockPos pos) {
            int low = min.resolve(context.level()), high = max.resolve(context.level());
            if (high < low) return Stream.empty();
            return Stream.of(new BlockPos(pos.getX(), low + random.nextInt(high - low + 1), pos.getZ()));
        }
        @Override public String type() { return "minecraft:height_range"; }
    }

    /** The top of the column by the heightmap; nothing where the column is empty. */
    record HeightmapPlacement(Heightmap.Types heightmap) implements PlacementModifier {
        @Override public Stream<BlockPos> getPositions(Context context, RandomSource random, BlockPos pos) {
            int y = context.level().getHeight(heightmap, pos.getX(), pos.getZ());
            return y > context.level().getMinY() ? Stream.of(new BlockPos(pos.getX(), y, pos.getZ())) : Stream.empty();
        }
        @Override public String type() { return "minecraft:heightmap"; }
    }

    /** The position passes once in chance times. */
    record RarityFilter(int chance) implements PlacementModifier {
        @Override public Stream<BlockPos> getPositions(Context context, RandomSource random, BlockPos pos) {
            return random.nextFloat() < 1.0F / chance ? Stream.of(pos) : Stream.empty();
        }
        @Override public String type() { return "minecraft:rarity_filter"; }
    }

    /** The position passes where its biome lists the placed feature. */
    record BiomeFilter() implements PlacementModifier {
        @Override public Stream<BlockPos> getPositions(Context context, RandomSource random, BlockPos pos) {
            return context.level().getBiome(pos).value().getGenerationSettings().hasFeature(context.feature()) ? Stream.of(pos) : Stream.empty();
        }
        @Override public String type() { return "minecraft:biome"; }
    }

    Map<String, MapCodec<? extends PlacementModifier>> TYPES = Map.of(
            "minecraft:count", Codec.INT.fieldOf("count").xmap(Count::new, Count::count),
            "minecraft:in_square", MapCodec.unit(new InSquare()),
            "minecraft:height_range", HeightRange.UNIFORM.codec().fieldOf("height"),
            "minecraft:heightmap", Codec.STRING.xmap(Heightmap.Types::valueOf, Heightmap.Types::name).fieldOf("heightmap").xmap(HeightmapPlacement::new, HeightmapPlacement::heightmap),
            "minecraft:rarity_filter", Codec.INT.fieldOf("chance").xmap(RarityFilter::new, RarityFilter::chance),
            "minecraft:biome", MapCodec.unit(new BiomeFilter()));

    /** A modifier by its "type". */
    @SuppressWarnings("unchecked")
    Codec<PlacementModifier> CODEC = Codec.STRING.comapFlatMap(type -> TYPES.containsKey(type) ? DataResult.success(type) : DataResult.error(() -> "Unknown placement modifier " + type), type -> type)
            .dispatch(PlacementModifier::type, type -> (MapCodec<PlacementModifier>) TYPES.get(type));
}
