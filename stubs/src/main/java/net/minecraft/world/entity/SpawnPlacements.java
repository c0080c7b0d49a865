// Stand-in for Minecraft's SpawnPlacements: each entity type's spawn placement, heightmap and predicate.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Keeps one placement entry per entity type in a map; register merges a repeated type by the
 * operation string ("REPLACE" overwrites, "AND" joins both predicates, anything else ORs them),
 * unlike Minecraft, whose own registration throws on a duplicate type.
 */
public final class SpawnPlacements {
    private record Data(SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {}
    private static final Map<EntityType<?>, Data> DATA = new HashMap<>();
    private SpawnPlacements() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<T> predicate, String operation) {
        Data old = DATA.get(type);
        SpawnPredicate<T> combined = predicate;
        if (old != null && !operation.equals("REPLACE")) {
            SpawnPredicate<T> previous = (SpawnPredicate) old.predicate();
            combined = operation.equals("AND")
                    ? (t, level, reason, pos, random) -> previous.test(t, level, reason, pos, random) && predicate.test(t, level, reason, pos, random)
                    : (t, level, reason, pos, random) -> previous.test(t, level, reason, pos, random) || predicate.test(t, level, reason, pos, random);
        }
        DATA.put(type, new Data(placement, heightmap, combined));
    }

    public static SpawnPlacementType getPlacementType(EntityType<?> type) { Data data = DATA.get(type); return data == null ? SpawnPlacementTypes.NO_RESTRICTIONS : data.placement(); }
    public static Heightmap.Types getHeightmapType(EntityType<?> type) { Data data = DATA.get(type); return data == null ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : data.heightmap(); }
    public static boolean isSpawnPositionOk(EntityType<?> type, ServerLevelAccessor level, BlockPos pos) { return getPlacementType(type).isSpawnPositionOk(level, pos, type); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        Data data = DATA.get(type);
        return data == null || ((SpawnPredicate) data.predicate()).test(type, level, reason, pos, random);
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }
}
