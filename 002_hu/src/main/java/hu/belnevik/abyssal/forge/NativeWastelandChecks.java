/*
 * The first Wasteland check suite (property hexxit26.abyssal.wasteland.qa): at server start it
 * checks that the Wasteland level runs on the native generator, generates the chunk at the origin
 * and reads the ore counters, checks the gateway frame plan, writes qa/abyssal-wasteland.json and
 * then hands the server to NativeGatewayCraftChecks. A failed suite halts the server instead.
 */
package hu.belnevik.abyssal.forge;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.server.ServerStartedEvent;

final class NativeWastelandChecks {
    static void register() {
        ServerStartedEvent.BUS.addListener(event -> run(event.getServer()));
    }

    private static void run(MinecraftServer server) {
        Map<String, Boolean> checks = new LinkedHashMap<>();
        Map<String, Object> report = new LinkedHashMap<>();
        String error = null;
        try {
            ServerLevel wasteland = server.getLevel(NativeWasteland.DIMENSION);
            checks.put("wasteland_level_loaded", wasteland != null);
            checks.put("wasteland_native_generator", wasteland != null && wasteland.getChunkSource().getGenerator() instanceof NativeWastelandGenerator);
            if (wasteland != null) wasteland.getChunk(0, 0);
            int attempted = NativeWastelandOres.attempted.get();
            checks.put("ore_attempts_accounted", attempted == NativeWastelandOres.blocked.get() + NativeWastelandOres.placed.get());
            report.put("ores", Map.of("attempted", attempted, "blocked", NativeWastelandOres.blocked.get(),
                    "placed", NativeWastelandOres.placed.get(), "last_origin", NativeWastelandOres.lastOrigin));
            var plan = new NativeWastelandFrame(BlockPos.ZERO, Direction.Axis.X, 2, 3).plan(false);
            checks.put("gateway_plan_is_2x3", plan.size() == 20 && plan.values().stream().filter(s -> s.is(NativeWasteland.PORTAL.get())).count() == 6);
        } catch (Throwable throwable) {
            error = throwable.toString();
        }
        boolean passed = error == null && !checks.containsValue(false);
        report.put("passed", passed);
        report.put("checks", checks);
        report.put("error", error);
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-wasteland.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        if (passed) NativeGatewayCraftChecks.start(server); else server.halt(false);
    }

    private NativeWastelandChecks() {
    }
}
