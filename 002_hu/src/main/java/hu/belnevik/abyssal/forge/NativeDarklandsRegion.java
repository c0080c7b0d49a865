/*
 * Adds an overworld TerraBlender region that reuses the vanilla overworld climate layout, with
 * five vanilla biomes swapped for the darklands biomes. It also builds a surface rule that gives
 * those biomes their top blocks: grass, dirt, or the port's DARKSTONE. The region weight and the
 * biome keys are fixed here. key() is shared by the biome swaps and the surface rule, so both
 * always name the same identifiers.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.material.MaterialRules;
import net.minecraft.world.level.levelgen.material.condition.MaterialCondition;
import net.minecraft.world.level.levelgen.material.rule.MaterialRule;
import net.minecraft.world.level.levelgen.placement.CaveSurface;

import terrablender.api.Region;
import terrablender.api.RegionType;

public final class NativeDarklandsRegion extends Region {
    /**
     * These are the biome names that key() resolves under the abyssalcraft namespace. Neither
     * class in this document reads this list.
     */
    public static final List<String> NAMES = List.of("darklands", "darklands_forest", "darklands_plains", "darklands_hills", "darklands_mountains");
    public static ResourceKey<Biome> key(String name) { return ResourceKey.create(Registries.BIOME, Identifier.parse("abyssalcraft:" + name)); }

    /**
     * The last argument is the region weight passed to TerraBlender, here 2.
     */
    public NativeDarklandsRegion() { super(Identifier.parse("abyssalcraft:darklands"), RegionType.OVERWORLD, 2); }

    @Override
    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> out) {
        // Each replaceBiome call moves every climate point of a vanilla biome to its darklands
        // counterpart. For example, every DARK_FOREST point becomes darklands.
        addModifiedVanillaOverworldBiomes(out, builder -> {
            builder.replaceBiome(Biomes.DARK_FOREST, key("darklands"));
            builder.replaceBiome(Biomes.FOREST, key("darklands_forest"));
            builder.replaceBiome(Biomes.PLAINS, key("darklands_plains"));
            builder.replaceBiome(Biomes.WINDSWEPT_HILLS, key("darklands_hills"));
            builder.replaceBiome(Biomes.STONY_PEAKS, key("darklands_mountains"));
        });
    }

    /**
     * The builder does nothing, so this emits the unmodified vanilla overworld parameter points.
     */
    public void vanilla(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> out) { addModifiedVanillaOverworldBiomes(out, b -> {}); }

    /**
     * The rule only applies above the preliminary surface and at or above y=0. Inside sequence,
     * the first branch that yields a block wins. If no darklands biome matches, the rule yields
     * nothing, and other surface rules decide.
     */
    public static MaterialRule surface(RegistryAccess access) {
        Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        MaterialCondition floor = MaterialRules.stoneDepthCheck(0, false, CaveSurface.FLOOR);
        // This differs from floor only in its second argument, so it covers the band under and
        // including the floor.
        MaterialCondition under = MaterialRules.stoneDepthCheck(0, true, CaveSurface.FLOOR);
        MaterialRule dark = MaterialRules.state(NativeAbyssalPort.DARKSTONE.get().defaultBlockState());
        MaterialRule grass = MaterialRules.state(Blocks.GRASS_BLOCK.defaultBlockState());
        MaterialRule dirt = MaterialRules.state(Blocks.DIRT.defaultBlockState());
        // Hills put grass on the floor and DARKSTONE below it, while mountains get only DARKSTONE.
        // The other three biomes put grass on a floor that passes the water check. Where that
        // check fails, control falls through to under, which places dirt.
        return MaterialRules.ifTrue(MaterialRules.abovePreliminarySurface(), MaterialRules.ifTrue(MaterialRules.yBlockCheck(VerticalAnchor.absolute(0), 0), MaterialRules.sequence(
            MaterialRules.ifTrue(MaterialRules.isBiome(biomes, key("darklands_mountains")), MaterialRules.ifTrue(under, dark)),
            MaterialRules.ifTrue(MaterialRules.isBiome(biomes, key("darklands_hills")), MaterialRules.sequence(MaterialRules.ifTrue(floor, grass), MaterialRules.ifTrue(under, dark))),
            MaterialRules.ifTrue(MaterialRules.isBiome(biomes, key("darklands"), key("darklands_forest"), key("darklands_plains")), MaterialRules.sequence(MaterialRules.ifTrue(floor, MaterialRules.ifTrue(MaterialRules.waterBlockCheck(0, 0), grass)), MaterialRules.ifTrue(under, dirt)))
        )));
    }
}
