// Stand-in for TerraBlender's LevelUtils: the region type of a dimension type.
package terrablender.util;

import net.minecraft.core.Holder;
import net.minecraft.world.level.dimension.DimensionType;
import terrablender.api.RegionType;

public final class LevelUtils {
    private LevelUtils() {}

    public static RegionType getRegionTypeForDimension(Holder<DimensionType> type) {
        String id = type.unwrapKey().map(key -> key.identifier().toString()).orElse("");
        return id.equals("minecraft:overworld") ? RegionType.OVERWORLD : id.equals("minecraft:the_nether") ? RegionType.NETHER : null;
    }
}
