// Stand-in for TerraBlender's Region: a named set of biomes with their climate points.
package terrablender.api;

import com.mojang.datafixers.util.Pair;
import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

public abstract class Region {
    private final Identifier name;
    private final RegionType type;
    private final int weight;

    protected Region(Identifier name, RegionType type, int weight) {
        this.name = name;
        this.type = type;
        this.weight = weight;
    }

    public Identifier getName() { return name; }
    public RegionType getType() { return type; }
    public int getWeight() { return weight; }

    public abstract void addBiomes(Registry<Biome> biomes, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper);

    /** Offers vanilla's overworld biome points to the mapper after letting the caller swap some (none are listed here). */
    protected void addModifiedVanillaOverworldBiomes(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper, Consumer<ModifiedVanillaOverworldBuilder> edits) {
        edits.accept(new ModifiedVanillaOverworldBuilder());
    }

    /** Collects biome replacements for the vanilla overworld points. */
    public static final class ModifiedVanillaOverworldBuilder {
        private final java.util.Map<ResourceKey<Biome>, ResourceKey<Biome>> replacements = new java.util.LinkedHashMap<>();

        public void replaceBiome(ResourceKey<Biome> from, ResourceKey<Biome> to) { replacements.put(from, to); }

        public java.util.Map<ResourceKey<Biome>, ResourceKey<Biome>> replacements() { return replacements; }
    }
}
