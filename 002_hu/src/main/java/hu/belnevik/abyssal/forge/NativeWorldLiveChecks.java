/*
 * Test hooks that build a fixed scene in a live server world and record outcomes in volatile
 * fields for another thread to poll. Each step first checks the QA system property, and any
 * failure, including that refusal, is stored as a string in error rather than thrown. prepare must
 * run first: it places blocks, statues, a seeded tree and an AI-less shoggoth, and stores that
 * shoggoth for moveForAttack and checkAttack, which are meant to follow in that order. The view
 * and forest steps only move the player and can run on their own.
 */
package hu.belnevik.abyssal.forge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Client-QA live-world hooks, enabled only by the QA system property. */
public final class NativeWorldLiveChecks {
    /**
     * Set at the end of prepare, after the whole scene and the shoggoth exist; it stays false if
     * any step failed.
     */
    public static volatile boolean ready;
    public static volatile boolean forestReady;
    /**
     * Holds the text of the most recent failure; each later failure overwrites it.
     */
    public static volatile String error;
    public static volatile int shoggothId;
    public static volatile float initialHealth;
    public static volatile BlockPos forestPos;
    /**
     * Replaced by checkAttack with a one-entry immutable map.
     */
    public static volatile Map<String, Boolean> result;

    private NativeWorldLiveChecks() {}

    /**
     * Assigned only by prepare; when prepare has not succeeded the attack steps fail, and that
     * failure lands in error.
     */
    private static NativeLesserShoggoth shoggoth;

    private static void guard() {
        // Boolean.getBoolean is true only when the property's value is "true", ignoring case.
        if (!Boolean.getBoolean("hexxit26.abyssal.client.qa"))
            throw new IllegalStateException("QA denied");
    }

    public static void prepare(ServerPlayer player) {
        try {
            guard();
            ServerLevel level = player.level();
            player.setGameMode(GameType.CREATIVE);
            player.getInventory().clearContent();
            // Flattens a 41x17x31 box: grass at y 180, air above, sent to clients without
            // neighbour updates.
            for (BlockPos pos : BlockPos.betweenClosed(76, 180, 30, 116, 196, 60)) {
                level.setBlock(pos, pos.getY() == 180 ? Blocks.GRASS_BLOCK.defaultBlockState()
                        : Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Seven statues stand three blocks apart, from x 91 to x 109, on the grass at z 35.
            for (int i = 0; i < 7; i += 1) {
                level.setBlock(new BlockPos(91 + i * 3, 181, 35),
                        NativeShoggoths.STATUES.get(i).get().defaultBlockState(),
                        Block.UPDATE_ALL);
            }
            // The fixed seed 21 makes the planned tree the same on every run; entries are placed
            // in the map's insertion order.
            LinkedHashMap<BlockPos, BlockState> tree
                    = NativeDarklandsTree.plan(RandomSource.create(21L), new BlockPos(81, 181, 38));
            for (Map.Entry<BlockPos, BlockState> entry : tree.entrySet()) {
                level.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL);
            }
            List<Block> newBlocks = List.of(NativeDarklands.LOG.get(), NativeDarklands.LOG2.get(),
                    NativeDarklands.WOOD.get(), NativeDarklands.WOOD2.get(), NativeDarklands.PLANKS.get(),
                    NativeDarklands.LEAVES.get(), NativeDarklands.ABYSSALNITE.get());
            // The seven new blocks sit two apart, from x 78 to x 90, at z 49.
            for (int i = 0; i < newBlocks.size(); i += 1) {
                level.setBlock(new BlockPos(78 + i * 2, 181, 49), newBlocks.get(i).defaultBlockState(),
                        Block.UPDATE_ALL);
            }
            // The shoggoth stands still and persistent at full health; its id and starting health
            // are kept so the attack check can compare against them.
            shoggoth = NativeShoggoths.TYPE.get()
                    .create(level, EntitySpawnReason.TRIGGERED);
            shoggoth.absSnapTo(100.5, 181.0, 44.5, 0.0F, 0.0F);
            shoggoth.setNoAi(true);
            shoggoth.setPersistenceRequired();
            shoggoth.setHealth(shoggoth.getMaxHealth());
            level.addFreshEntity(shoggoth);
            shoggothId = shoggoth.getId();
            initialHealth = shoggoth.getHealth();
            // Yaw 180 faces toward lower z, so the player at z 53.5 looks at the shoggoth at z
            // 44.5.
            player.connection.teleport(100.5, 181.0, 53.5, 180.0F, 5.0F);
            player.containerMenu.broadcastChanges();
            ready = true;
        } catch (Throwable failure) {
            error = failure.toString();
        }
    }

    public static void moveForAttack() {
        try {
            guard();
            // Brings the shoggoth to z 51, 2.5 blocks in front of the player, and refreshes its
            // parts after the snap.
            shoggoth.absSnapTo(100.5, 181.0, 51.0, 180.0F, 0.0F);
            shoggoth.updateParts();
        } catch (Throwable failure) {
            error = failure.toString();
        }
    }

    public static void checkAttack() {
        try {
            guard();
            // Passes only if health fell below the stored starting value and the shoggoth is still
            // alive, so a lethal hit counts as a fail.
            result = Map.of("connected_multipart_attack_damages_shoggoth_parent",
                    shoggoth.getHealth() < initialHealth && shoggoth.isAlive());
        } catch (Throwable failure) {
            error = failure.toString();
        }
    }

    public static void prepareStatueView(ServerPlayer player) {
        try {
            guard();
            player.connection.teleport(100.5, 182.5, 49.5, 180.0F, 10.0F);
        } catch (Throwable failure) {
            error = failure.toString();
        }
    }

    public static void prepareTreeView(ServerPlayer player) {
        try {
            guard();
            // onUpdateAbilities pushes the flying flag to the client; setting the field alone
            // changes only the server side.
            player.getAbilities().flying = true;
            player.onUpdateAbilities();
            player.connection.teleport(84.5, 185.0, 59.5, 180.0F, -5.0F);
        } catch (Throwable failure) {
            error = failure.toString();
        }
    }

    public static void prepareForest(ServerPlayer player) {
        try {
            guard();
            ServerLevel level = player.level();
            ServerChunkCache source = level.getChunkSource();
            BiomeResolver resolver = source.getGenerator().getBiomeSource()
                    .createUncachedResolver(source.getGeneratorState().randomState());
            // Samples a grid from -12000 to 12000 in steps of 96, 251 points per axis or 63001 in
            // all, and stops at the first match.
            outer:
            for (int x = -12000; x <= 12000; x += 96) {
                for (int z = -12000; z <= 12000; z += 96) {
                    // Shifting right by 2 turns block coordinates into quart coordinates; quart y
                    // 32 is block y 128. This uncached noise lookup is cheap and needs no loaded
                    // chunk.
                    Holder<Biome> quart = resolver.getNoiseBiome(x >> 2, 32, z >> 2);
                    if (!quart.unwrapKey().orElseThrow().identifier().toString()
                            .equals("abyssalcraft:darklands_forest")) {
                        continue;
                    }
                    // Loading the chunk first gives a real heightmap; the biome is then read again
                    // at the actual surface, because the noise sample at y 128 can differ from it.
                    level.getChunk(x >> 4, z >> 4);
                    BlockPos pos = new BlockPos(x,
                            level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
                    if (level.getBiome(pos).unwrapKey().orElseThrow().identifier().toString()
                            .equals("abyssalcraft:darklands_forest")) {
                        forestPos = pos;
                        player.getAbilities().flying = true;
                        player.onUpdateAbilities();
                        // The player is placed 8 blocks above the surface, pitched down by 25
                        // degrees.
                        player.connection.teleport(x + 0.5, pos.getY() + 8, z + 0.5, 180.0F, 25.0F);
                        forestReady = true;
                        break outer;
                    }
                }
            }
            // Turns a search with no match into a recorded error, so the poller can tell a miss
            // from a step that has not run yet.
            if (!forestReady) {
                throw new IllegalStateException("No actual surface Darklands forest found");
            }
        } catch (Throwable failure) {
            error = failure.toString();
        }
    }
}
