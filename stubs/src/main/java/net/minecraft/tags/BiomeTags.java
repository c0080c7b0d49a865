// Stand-in for Minecraft's BiomeTags: the vanilla biome tags
package net.minecraft.tags;

/**
 * Only these four biome tags exist in this stub; Minecraft's BiomeTags declares many more.
 */
public interface BiomeTags {

    TagKey<net.minecraft.world.level.biome.Biome> IS_NETHER = TagKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.Identifier.withDefaultNamespace("is_nether"));
    TagKey<net.minecraft.world.level.biome.Biome> IS_END = TagKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.Identifier.withDefaultNamespace("is_end"));
    TagKey<net.minecraft.world.level.biome.Biome> IS_OVERWORLD = TagKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.Identifier.withDefaultNamespace("is_overworld"));
    TagKey<net.minecraft.world.level.biome.Biome> IS_OCEAN = TagKey.create(net.minecraft.core.registries.Registries.BIOME, net.minecraft.resources.Identifier.withDefaultNamespace("is_ocean"));
}
