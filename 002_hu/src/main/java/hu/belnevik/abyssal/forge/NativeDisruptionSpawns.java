/*
 * Spawns random natural monsters from the biome at a position for disruption effects. random reads
 * the MONSTER spawn list for that spot, and select draws weighted entries while rejecting the
 * excluded type. Each chosen type is created and handed to NativeStatueDisruptions.spawn, which
 * places the mob.
 */
package hu.belnevik.abyssal.forge;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public final class NativeDisruptionSpawns {
    /**
     * Matches the full registry id as text, so only this one type is rejected.
     */
    static boolean excluded(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString().equals("abyssalcraft:lesserdreadbeast");
    }
    /**
     * Redraws while the pick is excluded. That allows the first draw plus ten redraws, 11 in all,
     * before giving up with empty. With an empty list it returns empty without drawing.
     */
    static Optional<MobSpawnSettings.SpawnerData> select(WeightedList<MobSpawnSettings.SpawnerData> list, RandomSource random) {
        if (list.isEmpty()) return Optional.empty();
        MobSpawnSettings.SpawnerData choice = list.getRandomOrThrow(random);
        for (int attempt = 0; excluded(choice.type());) {
            if (attempt++ == 10) return Optional.empty();
            choice = list.getRandomOrThrow(random);
        }
        return Optional.of(choice);
    }
    /** Spawns random biome MONSTER entries at the position, skipping the excluded lesser dread beast. */
    public static void random(ServerLevel world, BlockPos pos, int count) {
        // Does nothing when the chunk at pos is not loaded.
        if (!world.hasChunkAt(pos)) return;
        WeightedList<MobSpawnSettings.SpawnerData> list = world.environmentAttributes().getValue(EnvironmentAttributes.NATURAL_MOB_SPAWNS, pos).getMobsToSpawn(MobCategory.MONSTER);
        // Each of the count iterations draws on its own, so fewer than count mobs appear when
        // selection gives up. A count of zero or less spawns nothing.
        for (int i = 0; i < count; i++) select(list, world.getRandom()).ifPresent(entry -> {
            Entity entity = entry.type().create(world, EntitySpawnReason.TRIGGERED);
            // A MONSTER entry that is not a Mob throws out of random itself, which stops any
            // remaining spawns.
            if (entity instanceof Mob mob) NativeStatueDisruptions.spawn(world, pos, mob);
            else throw new IllegalStateException("Biome MONSTER entry is not a living Mob: " + entry.type());
        });
    }
    private NativeDisruptionSpawns() { }
}
