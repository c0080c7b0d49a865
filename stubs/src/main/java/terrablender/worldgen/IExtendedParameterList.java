// Stand-in for TerraBlender's parameter-list extension: region-aware initialisation and copies.
package terrablender.worldgen;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Climate;
import terrablender.api.RegionType;

public interface IExtendedParameterList<T> {
    void initializeForTerraBlender(RegistryAccess registryAccess, RegionType regionType, long seed);

    boolean isInitialized();

    Climate.ParameterList<T> clone();

    void recreateUniqueness();
}
