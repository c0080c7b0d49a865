// Stand-in for TerraBlender's multi-noise source extension: a copy of the source.
package terrablender.worldgen;

import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

public interface IExtendedMultiNoiseBiomeSource {
    MultiNoiseBiomeSource clone();
}
