// Stand-in for Minecraft's Biome: a data-driven biome, referenced by registry holder.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class Biome {
    /** A biome by registry id (resolved through the registry ops in use). */
    public static final Codec<Holder<Biome>> CODEC = RegistryFixedCodec.create(Registries.BIOME);
    /** The colour attributes a biome file may set, by id. */
    private static final java.util.Map<String, net.minecraft.world.attribute.EnvironmentAttribute<org.joml.Vector3fc>> COLOR_ATTRIBUTES = java.util.Map.of(
            "minecraft:visual/sky_color", net.minecraft.world.attribute.EnvironmentAttributes.SKY_COLOR,
            "minecraft:visual/fog_color", net.minecraft.world.attribute.EnvironmentAttributes.FOG_COLOR);
    private static final Codec<java.util.Map<String, Integer>> ATTRIBUTES_CODEC = Codec.unboundedMap(Codec.STRING, BiomeSpecialEffects.COLOR);
    private static final Codec<java.util.Map<String, java.util.List<net.minecraft.util.random.Weighted<MobSpawnSettings.SpawnerData>>>> SPAWNERS_CODEC =
            Codec.unboundedMap(Codec.STRING, MobSpawnSettings.SpawnerData.WEIGHTED_CODEC.listOf());
    /** A biome inline: its climate, colours, attributes, spawns and placed features per decoration step (all but the temperature optional). */
    public static final Codec<Biome> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature),
            Codec.FLOAT.optionalFieldOf("downfall", 0.4F).forGetter(b -> b.downfall),
            Codec.BOOL.optionalFieldOf("has_precipitation", true).forGetter(b -> b.hasPrecipitation),
            BiomeSpecialEffects.CODEC.optionalFieldOf("effects").forGetter(b -> java.util.Optional.ofNullable(b.specialEffects)),
            ATTRIBUTES_CODEC.optionalFieldOf("attributes", java.util.Map.of()).forGetter(Biome::colorAttributes),
            SPAWNERS_CODEC.optionalFieldOf("spawners", java.util.Map.of()).forGetter(b -> b.mobSettings.byName()),
            PlacedFeature.LIST_CODEC.listOf().optionalFieldOf("features", java.util.List.of()).forGetter(b -> b.generationSettings.features())
    ).apply(i, (temperature, downfall, precipitation, effects, attributes, spawners, features) ->
            of(temperature, downfall, precipitation, effects, attributes, MobSpawnSettings.byName(spawners), new BiomeGenerationSettings(features))));
    /** What the client receives: the climate, colours and attributes. */
    public static final Codec<Biome> NETWORK_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature),
            Codec.FLOAT.optionalFieldOf("downfall", 0.4F).forGetter(b -> b.downfall),
            Codec.BOOL.optionalFieldOf("has_precipitation", true).forGetter(b -> b.hasPrecipitation),
            BiomeSpecialEffects.CODEC.optionalFieldOf("effects").forGetter(b -> java.util.Optional.ofNullable(b.specialEffects)),
            ATTRIBUTES_CODEC.optionalFieldOf("attributes", java.util.Map.of()).forGetter(Biome::colorAttributes)
    ).apply(i, (temperature, downfall, precipitation, effects, attributes) ->
            of(temperature, downfall, precipitation, effects, attributes, MobSpawnSettings.EMPTY, BiomeGenerationSettings.EMPTY)));
    public static final Codec<net.minecraft.core.HolderSet<Biome>> LIST_CODEC = net.minecraft.core.RegistryCodecs.homogeneousList(Registries.BIOME);
    private final float baseTemperature;

    public Biome() {
        this(0.8F);
    }

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() { return baseTemperature; }

    private static Biome of(float temperature, float downfall, boolean precipitation, java.util.Optional<BiomeSpecialEffects> effects,
                            java.util.Map<String, Integer> colors, MobSpawnSettings spawns, BiomeGenerationSettings features) {
        BiomeBuilder builder = new BiomeBuilder().temperature(temperature).downfall(downfall).hasPrecipitation(precipitation)
                .mobSpawnSettings(spawns).generationSettings(features);
        effects.ifPresent(builder::specialEffects);
        colors.forEach((id, color) -> {
            var attribute = COLOR_ATTRIBUTES.get(id);
            if (attribute != null) builder.setAttribute(attribute, new org.joml.Vector3f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F));
        });
        return builder.build();
    }

    private java.util.Map<String, Integer> colorAttributes() {
        java.util.Map<String, Integer> colors = new java.util.TreeMap<>();
        COLOR_ATTRIBUTES.forEach((id, attribute) -> {
            if (attributes.get(attribute) instanceof org.joml.Vector3fc color)
                colors.put(id, Math.round(color.x() * 255.0F) << 16 | Math.round(color.y() * 255.0F) << 8 | Math.round(color.z() * 255.0F));
        });
        return colors;
    }

    /** Forge: the biome's features and spawns after the biome modifiers ran. */
    public void setModifiedSettings(BiomeGenerationSettings generation, MobSpawnSettings spawns) {
        generationSettings = generation;
        mobSettings = spawns;
        attributes.put(net.minecraft.world.attribute.EnvironmentAttributes.NATURAL_MOB_SPAWNS, spawns);
    }

    private MobSpawnSettings mobSettings = MobSpawnSettings.EMPTY;
    private BiomeGenerationSettings generationSettings = BiomeGenerationSettings.EMPTY;
    private BiomeSpecialEffects specialEffects;
    private final java.util.Map<net.minecraft.world.attribute.EnvironmentAttribute<?>, Object> attributes = new java.util.HashMap<>();

    private boolean hasPrecipitation = true;
    private float downfall = 0.4F;

    /** Rain or snow, temperature and downfall. */
    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {}

    /** Forge: the climate after biome modifiers (none change it here). */
    public ClimateSettings getModifiedClimateSettings() { return new ClimateSettings(hasPrecipitation, baseTemperature, downfall); }

    public MobSpawnSettings getMobSettings() { return mobSettings; }
    public BiomeGenerationSettings getGenerationSettings() { return generationSettings; }
    public BiomeSpecialEffects getSpecialEffects() { return specialEffects; }

    @SuppressWarnings("unchecked")
    public <T> T getAttribute(net.minecraft.world.attribute.EnvironmentAttribute<T> attribute) {
        return (T) attributes.getOrDefault(attribute, attribute.defaultValue());
    }

    /** Grass, foliage and water colours: the special effects' overrides, else vanilla's defaults. */
    public int getGrassColor(double x, double z) { return specialEffects == null ? 0x91BD59 : specialEffects.grassColorOverride().orElse(0x91BD59); }
    /**
     * The grass colour above ignores its position and, like this foliage colour, falls back to a
     * fixed value; Minecraft derives both from the biome's temperature and downfall when no
     * override is set, and may shift the grass colour by a modifier.
     */
    public int getFoliageColor() { return specialEffects == null ? 0x77AB2F : specialEffects.foliageColorOverride().orElse(0x77AB2F); }
    public int getWaterColor() { return specialEffects == null ? 0x3F76E4 : specialEffects.waterColor(); }

    /** The biome's environment attributes. */
    public net.minecraft.world.attribute.EnvironmentAttributeMap getAttributes() { return new net.minecraft.world.attribute.EnvironmentAttributeMap(attributes); }

    public static class BiomeBuilder {
        private boolean precipitation = true;
        private float temperature = 0.8F;
        private float downfall = 0.4F;
        private MobSpawnSettings mobSettings = MobSpawnSettings.EMPTY;
        private BiomeGenerationSettings generationSettings = BiomeGenerationSettings.EMPTY;
        private BiomeSpecialEffects specialEffects;
        private final java.util.Map<net.minecraft.world.attribute.EnvironmentAttribute<?>, Object> attributes = new java.util.HashMap<>();

        public BiomeBuilder hasPrecipitation(boolean precipitation) { this.precipitation = precipitation; return this; }
        public BiomeBuilder temperature(float temperature) { this.temperature = temperature; return this; }
        public BiomeBuilder downfall(float downfall) { this.downfall = downfall; return this; }
        public <T> BiomeBuilder setAttribute(net.minecraft.world.attribute.EnvironmentAttribute<T> attribute, T value) { attributes.put(attribute, value); return this; }
        public BiomeBuilder mobSpawnSettings(MobSpawnSettings settings) { this.mobSettings = settings; return this; }
        public BiomeBuilder generationSettings(BiomeGenerationSettings settings) { this.generationSettings = settings; return this; }
        public BiomeBuilder specialEffects(BiomeSpecialEffects effects) { this.specialEffects = effects; return this; }

        /**
         * Unset values fall back to the defaults above in this stub, with the special effects left
         * null; Minecraft's builder throws an IllegalStateException when a required value was
         * never set.
         */
        public Biome build() {
            Biome biome = new Biome(temperature);
            biome.mobSettings = mobSettings;
            biome.hasPrecipitation = precipitation;
            biome.downfall = downfall;
            biome.generationSettings = generationSettings;
            biome.specialEffects = specialEffects;
            biome.attributes.putAll(attributes);
            biome.attributes.putIfAbsent(net.minecraft.world.attribute.EnvironmentAttributes.NATURAL_MOB_SPAWNS, mobSettings);
            return biome;
        }
    }
}
