// Stand-in for Minecraft's MobSpawnSettings: which mobs a biome spawns
package net.minecraft.world.level.biome;

/**
 * The builder groups weighted entries by category, and build copies each list into an immutable
 * one. A category with no entry reads as an empty list. byName converts the map to and from
 * lower-case category names.
 */
public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings();
    /** One spawn entry: a type and its group size. */
    public record SpawnerData(net.minecraft.world.entity.EntityType<?> type, net.minecraft.util.valueproviders.IntProvider groupSize) {
        /**
         * Wraps min and max in a UniformInt, and minCount and maxCount read them back, so the
         * codec always decodes group sizes as uniform.
         */
        public SpawnerData(net.minecraft.world.entity.EntityType<?> type, int min, int max) { this(type, net.minecraft.util.valueproviders.UniformInt.of(min, max)); }
        public int minCount() { return groupSize.getMinValue(); }
        public int maxCount() { return groupSize.getMaxValue(); }
        public net.minecraft.util.InclusiveRange<Integer> count() { return new net.minecraft.util.InclusiveRange<>(minCount(), maxCount()); }

        /** A weighted entry as data writes it: {type, weight, minCount, maxCount}. */
        public static final com.mojang.serialization.Codec<net.minecraft.util.random.Weighted<SpawnerData>> WEIGHTED_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("type").forGetter(w -> w.value().type()),
                com.mojang.serialization.Codec.INT.fieldOf("weight").forGetter(net.minecraft.util.random.Weighted::weight),
                com.mojang.serialization.Codec.INT.fieldOf("minCount").forGetter(w -> w.value().minCount()),
                com.mojang.serialization.Codec.INT.fieldOf("maxCount").forGetter(w -> w.value().maxCount())
        ).apply(i, (type, weight, min, max) -> new net.minecraft.util.random.Weighted<>(new SpawnerData(type, min, max), weight)));
    }
    private final java.util.Map<net.minecraft.world.entity.MobCategory, java.util.List<net.minecraft.util.random.Weighted<SpawnerData>>> spawners;

    public MobSpawnSettings() { this(java.util.Map.of()); }

    private MobSpawnSettings(java.util.Map<net.minecraft.world.entity.MobCategory, java.util.List<net.minecraft.util.random.Weighted<SpawnerData>>> spawners) { this.spawners = spawners; }

    /** The entries per category, by lower-case category name (as data writes them). */
    public java.util.Map<String, java.util.List<net.minecraft.util.random.Weighted<SpawnerData>>> byName() {
        java.util.Map<String, java.util.List<net.minecraft.util.random.Weighted<SpawnerData>>> named = new java.util.LinkedHashMap<>();
        spawners.forEach((category, list) -> named.put(category.name().toLowerCase(java.util.Locale.ROOT), list));
        return named;
    }

    public static MobSpawnSettings byName(java.util.Map<String, java.util.List<net.minecraft.util.random.Weighted<SpawnerData>>> named) {
        Builder builder = new Builder();
        // A name that matches no MobCategory constant after upper-casing makes valueOf throw
        // IllegalArgumentException.
        named.forEach((category, list) -> list.forEach(entry -> builder.addSpawn(entry.value().type(),
                net.minecraft.world.entity.MobCategory.valueOf(category.toUpperCase(java.util.Locale.ROOT)), entry.weight(), entry.value().groupSize())));
        return builder.build();
    }

    /** The weighted spawn entries of one category. */
    public java.util.List<net.minecraft.util.random.Weighted<SpawnerData>> getMobs(net.minecraft.world.entity.MobCategory category) {
        return spawners.getOrDefault(category, java.util.List.of());
    }

    public static class Builder {
        private final java.util.Map<net.minecraft.world.entity.MobCategory, java.util.List<net.minecraft.util.random.Weighted<SpawnerData>>> spawners = new java.util.EnumMap<>(net.minecraft.world.entity.MobCategory.class);

        public Builder addSpawn(net.minecraft.world.entity.EntityType<?> type, net.minecraft.world.entity.MobCategory category, int weight, net.minecraft.util.valueproviders.IntProvider groupSize) {
            spawners.computeIfAbsent(category, ignored -> new java.util.ArrayList<>()).add(new net.minecraft.util.random.Weighted<>(new SpawnerData(type, groupSize), weight));
            return this;
        }

        /** The category spawns nothing in this biome. */
        public Builder noSpawns(net.minecraft.world.entity.MobCategory category) {
            spawners.put(category, new java.util.ArrayList<>());
            return this;
        }

        public MobSpawnSettings build() {
            var copy = new java.util.EnumMap<net.minecraft.world.entity.MobCategory, java.util.List<net.minecraft.util.random.Weighted<SpawnerData>>>(net.minecraft.world.entity.MobCategory.class);
            spawners.forEach((category, list) -> copy.put(category, java.util.List.copyOf(list)));
            return new MobSpawnSettings(copy);
        }
    }

    /** The weighted spawn entries of one category, as a list to pick from. */
    public net.minecraft.util.random.WeightedList<SpawnerData> getMobsToSpawn(net.minecraft.world.entity.MobCategory category) { return net.minecraft.util.random.WeightedList.of(getMobs(category)); }

    public net.minecraft.util.random.WeightedList<SpawnerData> getMobsInCategory(net.minecraft.world.entity.MobCategory category) { return getMobsToSpawn(category); }
}
