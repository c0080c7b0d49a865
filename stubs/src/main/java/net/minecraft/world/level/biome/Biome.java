// Stand-in for Minecraft's Biome: a data-driven biome, referenced by registry holder.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;

public class Biome {
    /** A biome by registry id (resolved through the registry ops in use). */
    public static final Codec<Holder<Biome>> CODEC = RegistryFixedCodec.create(Registries.BIOME);
    /** A biome inline: its values. */
    public static final Codec<Biome> DIRECT_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("temperature").forGetter(Biome::getBaseTemperature)
    ).apply(i, Biome::new));
    /** What the client receives (the same values here). */
    public static final Codec<Biome> NETWORK_CODEC = DIRECT_CODEC;
    public static final Codec<net.minecraft.core.HolderSet<Biome>> LIST_CODEC = net.minecraft.core.RegistryCodecs.homogeneousList(Registries.BIOME);
    private final float baseTemperature;

    public Biome() {
        this(0.8F);
    }

    public Biome(float baseTemperature) {
        this.baseTemperature = baseTemperature;
    }

    public float getBaseTemperature() { return baseTemperature; }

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
