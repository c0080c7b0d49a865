/*
 * Runs the structure authority against a live server, with @Order fixing the sequence because the
 * tests share one server's state. The startup checks need the catalogue that the sixth test's
 * reload clears, and the history file read there must still carry its startup reason. Placement is
 * driven by hand: placed registers a structure that never generates on its own, places one
 * stone-filling piece in the chunk holding the box's min corner, and reports whether stone
 * appeared. Reservations, history and templates are checked on disk under the world directory,
 * while towers, natural-tower refusals and risk markers are checked through their public results.
 */
package hu.belnevik.structureauthority;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import hu.belnevik.battletowers.TowerSafety;
import hu.belnevik.fnar.forge.NativeReservations;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.ForgeEventFactory;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import testing.Game;

/** On this build the audited catalogue's pins never match, so every certificate is incomplete: the tests show the refusals that follow. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StructureAuthorityTest {
    @Test @Order(1)
    void serverStartPublishesEveryLevelFromTheUnverifiedCatalogue() {
        // For every level, the catalogue is unverified, the stronghold rule is still exact and the
        // snapshot for that dimension is incomplete; every catalogue error must also appear in the
        // level's error list.
        for (ServerLevel level : Game.server().getAllLevels()) {
            Catalog catalog = StructureAuthority.catalog(level);
            assertFalse(catalog.verified());
            assertTrue(AbyssalNativeSource.exactRule(catalog.rules.get(AbyssalNativeSource.STRONGHOLD)));
            TowerSafety.Snapshot snapshot = StructureAuthority.current(level);
            assertEquals(level.dimension().identifier().toString(), snapshot.dimension());
            assertFalse(snapshot.complete());
            assertTrue(StructureAuthority.errors(level).containsAll(catalog.errors));
        }
    }

    /** A piece that fills its box with stone. */
    static final class Fill extends StructurePiece {
        /**
         * No piece type and generation depth 0 go to the base class; only the bounding box is used
         * by postProcess.
         */
        Fill(BoundingBox box) { super(null, 0, box); }
        /**
         * Writes nothing extra, so a Fill carries no saved state of its own.
         */
        @Override protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {}
        /**
         * Sets every block in the piece's own box to stone with flag 2 (send to clients), ignoring
         * the chunk box passed in, so the whole box is written in one call.
         */
        @Override public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos pivot) {
            BlockPos.betweenClosed(boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(), boundingBox.maxX(), boundingBox.maxY(), boundingBox.maxZ())
                    .forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), 2));
        }
    }

    /**
     * Registers an anonymous structure under id by casting the structure registry to
     * MappedRegistry, then places a single Fill through StructureStart.placeInChunk so that any
     * gate on structure starts sees the placement. The chunk is the one holding the box's min
     * corner: 4000 >> 4 = 250, because >> 4 divides by 16. The chunk box spans heights -64 to 319,
     * and the method returns whether stone now stands at the min corner, meaning the placement
     * wrote.
     */
    private static boolean placed(String id, BoundingBox box) {
        ServerLevel level = Game.level();
        Structure structure = new Structure(new Structure.StructureSettings(HolderSet.direct(), GenerationStep.Decoration.SURFACE_STRUCTURES)) {
            @Override public StructureType<?> type() { return null; }
            @Override protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) { return Optional.empty(); }
        };
        ((MappedRegistry<Structure>) level.registryAccess().lookupOrThrow(Registries.STRUCTURE)).register(ResourceKey.create(Registries.STRUCTURE, Identifier.parse(id)), structure);
        ChunkPos chunk = new ChunkPos(box.minX() >> 4, box.minZ() >> 4);
        new StructureStart(structure, chunk, 0, new PiecesContainer(List.of(new Fill(box)))).placeInChunk(level, level.structureManager(),
                level.getChunkSource().getGenerator(), level.getRandom(), new BoundingBox(chunk.getMinBlockX(), -64, chunk.getMinBlockZ(), chunk.getMaxBlockX(), 319, chunk.getMaxBlockZ()), chunk);
        return level.getBlockState(new BlockPos(box.minX(), box.minY(), box.minZ())).is(Blocks.STONE);
    }

    @Test @Order(2)
    void aGatedStartOverAReservedVolumeIsRefusedBeforeItWrites() {
        // A 4x3x4 box at 4000..4003 is reserved first, and the test requires reserve to return a
        // present value.
        BoundingBox reserved = new BoundingBox(4000, 70, 4000, 4003, 72, 4003);
        assertTrue(NativeReservations.reserve(Game.server(), Game.level().dimension().identifier(), reserved).isPresent());
        // The cqrepoured structure over the reserved box must leave no stone, while an authorityqa
        // structure over free ground at 4100 still places.
        assertFalse(placed("cqrepoured:authority_probe", reserved));
        assertTrue(placed("authorityqa:probe", new BoundingBox(4100, 70, 4100, 4101, 70, 4101)));
    }

    @Test @Order(3)
    void auxiliaryReservationsAreSavedAndReadBackFromDisk() {
        MinecraftServer server = Game.server();
        BoundingBox box = new BoundingBox(6000, 60, 6000, 6010, 70, 6010);
        // Reserving a free box returns an empty result; a probe entry is then put into the store
        // by hand and marked dirty so flush writes it, and completing it makes its last field true
        // in the copy read back from disk.
        assertTrue(AuxiliaryReservations.reserve(Game.level(), "test", box).isEmpty());
        AuxiliaryReservations.Store store = AuxiliaryReservations.store(server);
        store.rows.put("probe", new AuxiliaryReservations.Entry("probe", "test", "minecraft:overworld", box, false));
        store.setDirty();
        AuxiliaryReservations.flush(server);
        AuxiliaryReservations.complete(server, "probe");
        assertTrue(Files.exists(server.getWorldPath(LevelResource.ROOT).resolve("data/structureauthority/additional_reservations.dat")));
        assertTrue(AuxiliaryReservations.fromDisk(server).snapshot()
                .contains(new AuxiliaryReservations.Entry("probe", "test", "minecraft:overworld", box, true)));
    }

    @Test @Order(4)
    void aNewChunkIsQueuedForANaturalTowerUnderTheSeededPolicyAndRefusedWithoutCoverage() throws IOException {
        try (InputStream bundled = NaturalTowerPolicy.class.getResourceAsStream("/authority/natural-tower-policy.json")) {
            // The config file must match the bundled policy text exactly.
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), Files.readString(Path.of("config/structure-authority-towers.json")));
        }
        MinecraftServer server = Game.server();
        // Fires the load event for chunk 40,40 as a new chunk; the refusal count is read after the
        // event but rises by one only after a tick.
        ForgeEventFactory.onChunkLoad(Game.level().getChunk(40, 40), true);
        int before = refused(server);
        Game.tick(1);
        assertEquals(before + 1, refused(server));
    }

    /**
     * Reads the unknown_coverage count from the status map's reasons and treats a missing key as
     * 0; status is fetched once for the check and again for the value.
     */
    private static int refused(MinecraftServer server) {
        return ((Map<?, ?>) NaturalTowers.status(server).get("reasons")).containsKey("unknown_coverage")
                ? (Integer) ((Map<?, ?>) NaturalTowers.status(server).get("reasons")).get("unknown_coverage") : 0;
    }

    @Test @Order(5)
    void battleTowerPlacementAsksTheInstalledAuthorityAndIsRefused() {
        assertTrue(TowerSafety.available());
        ServerPlayer player = Game.join("TowerBuilder");
        // The player is made an operator before issuing the tower command.
        Game.server().getPlayerList().op(player.getGameProfile());
        Game.level().setBlockAndUpdate(new BlockPos(7000, 70, 7000), Blocks.STONE.defaultBlockState());
        player.teleportTo(7000, 71, 7000);
        // On stone at 7000,70,7000 the place command returns 0, the last chat line names the
        // incomplete snapshot, and the block above stays air.
        assertEquals(0, Game.command(player, "battletowers place 1"));
        assertTrue(player.receivedMessages().getLast().getString().contains("Incomplete or mismatched structure snapshot"));
        assertTrue(Game.level().getBlockState(new BlockPos(7000, 71, 7000)).isAir());
        Game.leave(player);
    }

    @Test @Order(6)
    void aReloadRewritesTheTaintedWorldHistory() throws IOException {
        MinecraftServer server = Game.server();
        Path file = server.getWorldPath(LevelResource.ROOT).resolve("structure-authority-history.json");
        // Before the reload the history still carries the startup reason; the reload rewrites it
        // as tainted with a reload reason and leaves Game.level() without a catalogue.
        assertEquals("Unverified catalogue before native chunks load", history(file).get("reason").getAsString());
        server.reloadResources();
        JsonObject history = history(file);
        assertTrue(history.get("tainted").getAsBoolean());
        assertEquals("Resource reload changes historical generation scope", history.get("reason").getAsString());
        assertNull(StructureAuthority.catalog(Game.level()));
    }

    @Test
    void abyssalRiskActorsAreMarkedWhenTheyEnterTheWorld() {
        BlockPos pos = new BlockPos(7200, 80, 7200);
        var tnt = Game.spawn(hu.belnevik.abyssal.forge.NativeRiskTnt.TYPE.get(), pos);
        var zombie = Game.spawn(net.minecraft.world.entity.EntityType.ZOMBIE, pos);
        // Only the mod's native-risk TNT gets the AbyssalTerrainRisk tag on spawn, not a zombie at
        // the same spot; getBooleanOr with false counts a missing tag as unmarked.
        assertTrue(tnt.getPersistentData().getBooleanOr(AbyssalTerrainRisk.TAG, false));
        assertFalse(zombie.getPersistentData().getBooleanOr(AbyssalTerrainRisk.TAG, false));
        tnt.discard();
        zombie.discard();
    }

    @Test @Order(7)
    void savingAStructureTemplateTaintsTheWorldHistory() throws IOException {
        MinecraftServer server = Game.server();
        Identifier id = Identifier.parse("authorityqa:saved");
        // getOrCreate makes an empty template under the id so that save has something to write,
        // which lands at namespace/structures/path.nbt in the generated directory.
        server.getStructureManager().getOrCreate(id);
        assertTrue(server.getStructureManager().save(id));
        assertTrue(Files.exists(server.getWorldPath(LevelResource.GENERATED_DIR).resolve("authorityqa/structures/saved.nbt")));
        JsonObject history = history(server.getWorldPath(LevelResource.ROOT).resolve("structure-authority-history.json"));
        // The save marks the history tainted with a reason naming the template saved outside the
        // catalogue.
        assertTrue(history.get("tainted").getAsBoolean());
        assertEquals("Structure template saved outside audited resource catalogue", history.get("reason").getAsString());
    }

    private static JsonObject history(Path file) throws IOException {
        // Reads the whole file and parses it as one JSON object; a missing file throws IOException
        // out of the test.
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
