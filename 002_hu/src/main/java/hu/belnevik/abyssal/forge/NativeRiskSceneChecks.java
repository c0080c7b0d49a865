/*
 * Builds a fixed test scene for one player on the server and publishes the outcome through static
 * volatile fields. It discards the previous scene's actors and, for scene 0 only, rebuilds a
 * stone-floored, glowstone-lit arena. It then spawns a scene-specific set of frozen mobs in a row
 * and flies the player to a viewpoint facing them. On success, entities maps each actor key to its
 * entity id and prepared records the scene number. Any failure only writes its text to error and
 * leaves the other two fields unchanged.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class NativeRiskSceneChecks {
    /**
     * Actor key to entity id for the last successful scene; it is always replaced whole with an
     * immutable copy, so other threads never see a half-built map.
     */
    public static volatile Map<String, Integer> entities = Map.of();
    /**
     * Stays -1 until some scene completes.
     */
    public static volatile int prepared = -1;
    public static volatile String error;

    public static void prepare(ServerPlayer player, int scene) {
        try {
            // Runs only when the JVM system property is true; the denial is caught below and lands
            // in error like any other failure.
            if (!Boolean.getBoolean("hexxit26.abyssal.client.qa")) throw new IllegalStateException("QA denied");
            ServerLevel world = player.level();
            // Discards the actors recorded by the previous successful call first, so repeated
            // calls do not pile up mobs.
            for (int id : entities.values()) { Entity old = world.getEntity(id); if (old != null) old.discard(); }

            // Scene 0 clears x 216..244, z 36..60 to air from y 181 to 186 over a stone floor at y
            // 180, then overwrites part of the top layer (x 218..242, z 36..44) with glowstone.
            if (scene == 0) {
                for (int x = 216; x <= 244; x++) for (int z = 36; z <= 60; z++) for (int y = 180; y <= 186; y++)
                    world.setBlock(new BlockPos(x, y, z), y == 180 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int x = 218; x <= 242; x++) for (int z = 36; z <= 44; z++)
                    world.setBlock(new BlockPos(x, 186, z), Blocks.GLOWSTONE.defaultBlockState(), Block.UPDATE_ALL);
                player.setGameMode(GameType.CREATIVE);
                player.getInventory().clearContent();
            }

            LinkedHashMap<String, Mob> actors = new LinkedHashMap<>();
            // Scenes 0 and 1 take every kind whose evil or demon flag is set, scene 2 a shub
            // offspring plus ghoul variants 0..3, and any other number two zombies and a squid
            // plus four head blocks.
            if (scene < 2) {
                for (NativeRiskMobs.Kind kind : NativeRiskMobs.Kind.values())
                    if (scene == 0 ? kind.evil() : kind.demon()) actors.put(kind.id, (Mob) NativeRiskMobs.TYPES.get(kind).get().create(world, EntitySpawnReason.TRIGGERED));
            } else if (scene == 2) {
                actors.put("shuboffspring", (Mob) NativeRiskMobs.TYPES.get(NativeRiskMobs.Kind.SHUB).get().create(world, EntitySpawnReason.TRIGGERED));
                for (int i = 0; i < 4; i++) {
                    NativeCoraliumUndead ghoul = NativeCoraliumUndead.GHOUL.get().create(world, EntitySpawnReason.TRIGGERED);
                    ghoul.setGhoulType(i); actors.put("depthsghoul_variant_" + i, ghoul);
                }
            } else {
                actors.put("abyssalzombie", NativeCoraliumUndead.ZOMBIE.get().create(world, EntitySpawnReason.TRIGGERED));
                NativeCoraliumUndead baby = NativeCoraliumUndead.ZOMBIE.get().create(world, EntitySpawnReason.TRIGGERED);
                baby.setBaby(true); actors.put("abyssalzombie_baby", baby);
                actors.put("coraliumsquid", NativeCoraliumSquid.TYPE.get().create(world, EntitySpawnReason.TRIGGERED));
                for (int i = 0; i < 4; i++) world.setBlock(new BlockPos(222 + i * 4, 181, 44), NativeRiskLoot.HEADS.get(i).get().defaultBlockState(), Block.UPDATE_ALL);
            }
            // Expected counts are 4 for scenes 0 and 1, 5 for scene 2 and 3 otherwise; a mismatch
            // aborts before anything is spawned.
            if (actors.size() != (scene < 2 ? 4 : scene == 2 ? 5 : 3))
                throw new IllegalStateException("Incomplete risk scene " + scene);

            LinkedHashMap<String, Integer> ids = new LinkedHashMap<>();
            int i = 0;
            for (var entry : actors.entrySet()) {
                // A null from create becomes an exception here, recorded in error.
                Mob mob = Objects.requireNonNull(entry.getValue());
                mob.setNoAi(true);
                mob.setNoGravity(true);
                mob.addTag("hexxit26_no_infernal");
                // Actors stand 4 blocks apart along x from 222 at y 181, z 40, in insertion order;
                // the fifth actor (i = 4) lands at x 238.
                mob.absSnapTo(222 + i++ * 4, 181, 40);
                mob.setYRot(0F);
                mob.setYHeadRot(0F);
                // Throwing here skips the updates at the end, so entities and prepared keep the
                // previous scene's values.
                if (!world.addFreshEntity(mob))
                    throw new IllegalStateException("Could not spawn " + entry.getKey());
                ids.put(entry.getKey(), mob.getId());
            }

            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            // Scene 2 has five actors, so its viewpoint sits 2 blocks further along x and z; yaw
            // 180 faces toward the row at z 40 and pitch 12 tilts the view slightly down.
            player.connection.teleport(scene == 2 ? 230 : 228, 184, scene == 2 ? 53 : 51, 180F, 12F);
            entities = Map.copyOf(ids);
            prepared = scene;
        } catch (Throwable throwable) {
            error = throwable.toString();
        }
    }

    private NativeRiskSceneChecks() { }
}
