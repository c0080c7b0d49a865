// Stand-in for Minecraft's Biomes: keys of the vanilla biomes the pack names, and the ones the stand-in registers.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DARK_FOREST = key("dark_forest");
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = key("windswept_hills");
    public static final ResourceKey<Biome> STONY_PEAKS = key("stony_peaks");
    public static final ResourceKey<Biome> THE_VOID = key("the_void");
    public static final ResourceKey<Biome> OCEAN = key("ocean");
    public static final ResourceKey<Biome> DEEP_OCEAN = key("deep_ocean");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = key("mangrove_swamp");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    /** The vanilla biomes the stand-in's dimensions and the pack's data name, with their temperatures (the vanilla data pack's biomes). */
    public static void bootstrap(net.minecraft.data.worldgen.BootstrapContext<Biome> context) {
        context.register(PLAINS, new Biome(0.8F));
        context.register(OCEAN, new Biome(0.5F));
        context.register(DEEP_OCEAN, new Biome(0.5F));
        context.register(SWAMP, new Biome(0.8F));
        context.register(MANGROVE_SWAMP, new Biome(0.8F));
        context.register(NETHER_WASTES, new Biome(2.0F));
        context.register(THE_END, new Biome(0.5F));
    }

    private Biomes() {}

    private static ResourceKey<Biome> key(String name) { return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)); }
}
