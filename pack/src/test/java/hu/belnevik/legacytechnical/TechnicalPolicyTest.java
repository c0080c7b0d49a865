package hu.belnevik.legacytechnical;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import testing.Game;

class TechnicalPolicyTest {
    private static final String VALID = """
            {"loginTimeoutTicks": 1200, "readTimeoutSeconds": 90, "keepAliveIntervalSeconds": 15,
             "packetSizeLimit": 16777216, "nbtReadQuota": 16777216, "maxPlayerSpeed": 1000000.0,
             "maxPlayerElytraSpeed": 1000000.0, "maxVehicleSpeed": 1000000.0, "survivalBlockReach": 4.5,
             "creativeBlockReach": 5.0, "survivalEntityReach": 3.0, "creativeEntityReach": 3.5,
             "interpolateTargetBounds": true, "underwaterBoatBuoyancy": 0.023, "separateDismountKey": true,
             "configurableNarratorKey": true, "oneFpsSliderStep": true}
            """;

    @Test
    void rpreloadRereadsThePolicyFileAndRefusesAnInvalidOne() throws Exception {
        Game.server();
        Path file = FMLPaths.CONFIGDIR.get().resolve("legacy-preservation-technical.json");
        try {
            Files.writeString(file, VALID);
            assertEquals(1, Game.command("rpreload"));
            assertEquals(1200, TechnicalPolicy.get().loginTimeoutTicks());

            Files.writeString(file, "{\"loginTimeoutTicks\": 0");
            assertEquals(0, Game.command("rpreload"));
            assertEquals(1200, TechnicalPolicy.get().loginTimeoutTicks(), "the last good policy stays");
            assertThrows(IllegalStateException.class, () -> TechnicalPolicy.load(file));
        } finally {
            Files.deleteIfExists(file);
            TechnicalPolicy.reload();
        }
        assertEquals(TechnicalPolicy.ORIGINAL, TechnicalPolicy.get());
        assertEquals(90_000L, TechnicalPolicy.get().readTimeoutMillis());
    }
}
