// Stand-in for Minecraft's BiomeManager: biome lookups for a level during generation.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
