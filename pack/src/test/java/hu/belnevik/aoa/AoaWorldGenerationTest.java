/*
 * Checks three pieces of aoa3 world generation: the glistening Pixon spawn entry in biome mob
 * lists, the fabric layer the surface pass lays at the bottom of every column, and the ruined
 * frames that fresh overworld chunks queue instead of writing directly. The frame feature reports
 * progress through RuinedFrameFeature.COUNTS, a static map of named LongAdder counters shared by
 * all tests. Assertions therefore compare counters against values captured before the action,
 * never against absolute totals.
 */
package hu.belnevik.aoa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.LongAdder;

import hu.belnevik.aoa.lane4.AoaSurfaceTerrain;
import hu.belnevik.aoa.lane4.LaneTerrainGenerator;
import hu.belnevik.aoa.portal.RuinedFrameFeature;
import hu.belnevik.structureauthority.StructureAuthority;
import hu.hexxit.quark.QuarkPending;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import testing.Game;

/** aoa3's world-generation data: the Pixon spawns its biome modifier adds and the ruined frames new overworld chunks queue. */
class AoaWorldGenerationTest {
    /**
     * A counter name that was never incremented reads as 0 through the fresh LongAdder, so any
     * name gives a usable baseline.
     */
    private static long count(String name) {
        return RuinedFrameFeature.COUNTS.getOrDefault(name, new LongAdder()).sum();
    }

    /**
     * Looks the biome up in the running server's registry and scans the spawn list for the Pixon's
     * own category. A match needs both the same entity type and a weight of exactly 30, so an
     * entry with any other weight counts as absent.
     */
    private static boolean spawnsGlistening(net.minecraft.resources.ResourceKey<Biome> key, EntityType<?> pixon) {
        Biome biome = Game.server().registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(key).value();
        return biome.getMobSettings().getMobs(pixon.getCategory()).stream()
                .anyMatch(spawn -> spawn.value().type() == pixon && spawn.weight() == 30);
    }

    @Test
    void theServerStartsWithGlisteningPixonsInPlainsButNotInTheOcean() {
        // Picks the Pixon whose key name is "glistening"; orElseThrow fails the test if no such
        // type is registered.
        EntityType<?> pixon = AoaPixons.TYPES.entrySet().stream()
                .filter(entry -> entry.getKey().name().equals("glistening")).findFirst().orElseThrow().getValue().get();
        assertTrue(spawnsGlistening(Biomes.PLAINS, pixon));
        assertFalse(spawnsGlistening(Biomes.OCEAN, pixon));
    }

    @Test
    void theBarathosSurfacePassLaysFabricUnderEveryColumn() {
        AoaSurfaceTerrain terrain = new AoaSurfaceTerrain(0L, 0.35F, 63, (byte) 2);
        // Each of four chunks along x gets its own chunkRandom seed, so the fabric result is
        // checked across several random streams rather than one.
        for (int chunk = 0; chunk < 4; chunk++) {
            byte[] blocks = terrain.generate(chunk, 0, AoaSurfaceTerrain.chunkRandom(chunk, 0));
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
                assertEquals(AoaSurfaceTerrain.FABRIC, blocks[LaneTerrainGenerator.index(x, 0, z)], "column " + x + ", " + z);
        }
    }

    @Test
    void aNewOverworldChunkRunsTheRuinedFrameFeatureAndQueuesItsFrame() {
        ServerLevel level = Game.level();
        // Saved so the finally block can restore it even when generation or an assertion throws,
        // keeping later tests on the configured chance.
        int chance = AoaConfig.RUIN_CHANCE.get();
        long calls, queued = count("retained_selected");
        long committed = count("natural_committed"), refused = count("rejected_authority");
        try {
            // The stand-in overworld has no terrain: stone at Y 10 to 19 east and south of each new
            // chunk, where most frame centres fall (those inside the new chunk find air).
            for (int i = 0; i < 6; i++) {
                // Target chunks sit at chunk x 1200, 1202 and so on up to 1210, with chunk z
                // -1200; for i = 0 that is block (19200, 0, -19200). Offsets above 15 land in
                // chunk x + 1 or z + 1, and the spacing of two keeps that stone out of every
                // target chunk.
                BlockPos chunk = new BlockPos(16 * (1200 + 2 * i), 0, 16 * -1200);
                for (int x = 5; x <= 20; x++) for (int z = 7; z <= 21; z++)
                    if (x > 15 || z > 15) for (int y = 10; y < 20; y++)
                        level.setBlock(chunk.offset(x, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Read after the stone is placed, so chunks loaded by the placement are not counted
            // among the six.
            calls = count("feature_calls");
            AoaConfig.RUIN_CHANCE.set(1);
            for (int i = 0; i < 6; i++) {
                // A null here proves the chunk was not already loaded, so getChunk really
                // generates it and runs the feature.
                assertNull(level.getChunkSource().getChunkNow(1200 + 2 * i, -1200));
                level.getChunk(1200 + 2 * i, -1200);
            }
        } finally {
            AoaConfig.RUIN_CHANCE.set(chance);
        }
        // Each of the six generated chunks must add exactly one feature call.
        assertEquals(calls + 6, count("feature_calls"));
        assertTrue(QuarkPending.canWrite(level, new BlockPos(16 * 1200, 15, 16 * -1200)), "the new chunk is witnessed fresh");
        long frames = count("retained_selected") - queued;
        assertTrue(frames > 0, RuinedFrameFeature.COUNTS.toString());
        // Generation wrote nothing; the queue then hands each frame to the authority's checks.
        assertEquals(committed, count("natural_committed"));
        // Three ticks let the queue hand its frames over; then every queued frame must end up
        // either committed or rejected, depending on whether the authority is complete.
        Game.tick(3);
        if (StructureAuthority.current(level).complete())
            assertEquals(committed + frames, count("natural_committed"), RuinedFrameFeature.COUNTS.toString());
        else assertEquals(refused + frames, count("rejected_authority"), RuinedFrameFeature.COUNTS.toString());
    }
}
