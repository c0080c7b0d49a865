// Stand-in for Minecraft's NaturalSpawner: natural mob spawning
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public final class NaturalSpawner {
    private NaturalSpawner() {}

    @FunctionalInterface public interface SpawnPredicate { boolean test(EntityType<?> type, ServerLevel level, BlockPos pos, ChunkAccess chunk); }
    @FunctionalInterface public interface AfterSpawnCallback { void run(Mob mob, ChunkAccess chunk); }

    /**
     * One spawn attempt of the category at the position: a weighted pick from the biome's spawns,
     * then a group of that size scattered around the position; each mob must pass the filter and its
     * own spawn rules, and goes through MobSpawnEvent.FinalizeSpawn (NATURAL).
     */
    public static void spawnCategoryForPosition(MobCategory category, ServerLevel level, ChunkAccess chunk, BlockPos pos, SpawnPredicate filter, AfterSpawnCallback callback) {
        RandomSource random = level.getRandom();
        var data = level.getBiome(pos).value().getMobSettings().getMobsToSpawn(category).getRandom(random).orElse(null);
        if (data == null) return;
        int group = data.minCount() + random.nextInt(Math.max(1, data.maxCount() - data.minCount() + 1));
        int x = pos.getX(), z = pos.getZ();
        for (int i = 0; i < group; i++) {
            x += random.nextInt(6) - random.nextInt(6);
            z += random.nextInt(6) - random.nextInt(6);
            BlockPos at = new BlockPos(x, pos.getY(), z);
            if (!filter.test(data.type(), level, at, chunk) || !(data.type().create(level, EntitySpawnReason.NATURAL) instanceof Mob mob)) continue;
            mob.setPos(x + 0.5, at.getY(), z + 0.5);
            if (!mob.checkSpawnRules(level, EntitySpawnReason.NATURAL) || !mob.checkSpawnObstruction(level)) continue;
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, EntitySpawnReason.NATURAL);
            MobSpawnEvent.FinalizeSpawn.BUS.post(event);
            if (event.isSpawnCancelled() || !level.addFreshEntity(mob)) continue;
            callback.run(mob, chunk);
        }
    }
}
