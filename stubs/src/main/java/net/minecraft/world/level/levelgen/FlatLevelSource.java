// Stand-in for Minecraft's FlatLevelSource: the superflat generator
package net.minecraft.world.level.levelgen;

public class FlatLevelSource extends net.minecraft.world.level.chunk.ChunkGenerator {
    public FlatLevelSource(net.minecraft.world.level.biome.BiomeSource biomeSource) { super(biomeSource); }

    /**
     * Writes nothing; the game's codec writes the flat settings.
     */
    @Override protected com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.chunk.ChunkGenerator> codec() { return com.mojang.serialization.MapCodec.unit(this); }
}
