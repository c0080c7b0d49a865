// Stand-in for TerraBlender's Regions: the regions registered per region type (none here).
package terrablender.api;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Regions {
    private static final Map<RegionType, List<Region>> REGIONS = new EnumMap<>(RegionType.class);

    private Regions() {}

    public static List<Region> get(RegionType type) {
        return REGIONS.computeIfAbsent(type, t -> new ArrayList<>());
    }

    public static void register(Region region) {
        get(region.getType()).add(region);
    }

    public static void register(Identifier name, int index, Region region) {
        get(region.getType()).add(index, region);
    }

    public static void remove(RegionType type, Identifier name) {
        get(type).removeIf(region -> region.getName().equals(name));
    }

    /** The region's position in its type's list, or -1. */
    public static int getIndex(RegionType type, Identifier name) {
        List<Region> regions = get(type);
        for (int i = 0; i < regions.size(); i++) if (regions.get(i).getName().equals(name)) return i;
        return -1;
    }
}
