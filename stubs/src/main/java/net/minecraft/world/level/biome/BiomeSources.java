// Stand-in for Minecraft's BiomeSources: registers the vanilla biome source types by name (here the fixed one).
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class BiomeSources {
    static {
        Registry.register(BuiltInRegistries.BIOME_SOURCE, Identifier.withDefaultNamespace("fixed"), FixedBiomeSource.CODEC);
    }

    private BiomeSources() {}
}
