/*
 * Loads a JSON hook table from a classpath resource once, when the class initializes, and sends
 * procedure names to the static executeProcedure method of the procedure class of the same name.
 * Callers pass a level, a block position and an optional entity. These are packed into a
 * string-keyed dependency map with the keys x, y, z, world and entity, and the name is counted
 * before the switch picks the procedure. callback runs every entry in the "hooks" array whose id
 * and original_callback both match. register installs a main-hand right-click listener, only once,
 * which dispatches each name in "global_right_click" on server levels.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** Loads the worldgen hook table and dispatches preserved procedures. */
public final class LegacyWorldgen {
    /**
     * Parsed once in the static block; the rest of the class reads only its "hooks" and
     * "global_right_click" arrays.
     */
    public static final JsonObject HOOKS;
    /**
     * Counts every name passed to the map-based dispatch, unknown names included, because the
     * merge runs before the switch can throw.
     */
    private static final Map<String, Long> INVOCATIONS = new HashMap<>();
    private static boolean registered;

    static {
        // A missing resource makes requireNonNull throw NullPointerException, which the
        // IOException catch does not handle; either failure stops the class from initializing, so
        // later uses of LegacyWorldgen throw NoClassDefFoundError.
        try (InputStream input = Objects.requireNonNull(
                LegacyWorldgen.class.getResourceAsStream("/META-INF/future-worldgen-hooks.json"))) {
            // getAsJsonObject requires the resource's top-level value to be a JSON object and
            // throws IllegalStateException otherwise.
            HOOKS = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private LegacyWorldgen() {
    }

    /**
     * Returns 0 for a name that was never dispatched; after two dispatch("ProcedureDeltaFall",
     * ...) calls it returns 2.
     */
    public static long invocationCount(String procedure) {
        return INVOCATIONS.getOrDefault(procedure, 0L);
    }

    public static void dispatch(String procedure, ServerLevel level, BlockPos position, Entity entity) {
        // The cast selects the Level overload; without it this call would pick this same method
        // again and recurse without end.
        dispatch(procedure, (Level) level, position, entity);
    }

    public static void dispatch(String procedure, Level level, BlockPos position, Entity entity) {
        HashMap<String, Object> dependencies = new HashMap<>();
        dependencies.put("x", position.getX());
        dependencies.put("y", position.getY());
        dependencies.put("z", position.getZ());
        // A ServerLevel gets the WorldServer wrapper and any other level gets the World wrapper,
        // so procedures see server-only behaviour only on the server side.
        dependencies.put("world", level instanceof ServerLevel serverLevel
                ? new LegacyCompat.WorldServer(serverLevel) : new LegacyCompat.World(level));
        // With a null entity the key is left out entirely, so procedures find no "entity" entry
        // rather than a null value.
        if (entity != null) {
            dependencies.put("entity", LegacyCompat.Entity.wrap(entity));
        }
        dispatch(procedure, dependencies);
    }

    public static void dispatch(String procedure, HashMap<String, Object> dependencies) {
        // The first call stores 1 and each later call adds 1 to the stored count.
        INVOCATIONS.merge(procedure, 1L, Long::sum);
        switch (procedure) {
            case "ProcedurePlantBamboo" -> ProcedurePlantBamboo.executeProcedure(dependencies);
            case "ProcedureBambooGrowth" -> ProcedureBambooGrowth.executeProcedure(dependencies);
            case "ProcedureBambooBreak" -> ProcedureBambooBreak.executeProcedure(dependencies);
            case "ProcedureBerryCheckGrass" -> ProcedureBerryCheckGrass.executeProcedure(dependencies);
            case "ProcedurePlantBerries" -> ProcedurePlantBerries.executeProcedure(dependencies);
            case "ProcedureBerrySpawnPro" -> ProcedureBerrySpawnPro.executeProcedure(dependencies);
            case "ProcedureNaturalGrowthBerry" -> ProcedureNaturalGrowthBerry.executeProcedure(dependencies);
            case "ProcedureStuckInBerryPro" -> ProcedureStuckInBerryPro.executeProcedure(dependencies);
            case "ProcedureBasaltPillarPro" -> ProcedureBasaltPillarPro.executeProcedure(dependencies);
            case "ProcedureBasaltPillarBlockPro" -> ProcedureBasaltPillarBlockPro.executeProcedure(dependencies);
            case "ProcedureTwistingVinesPro" -> ProcedureTwistingVinesPro.executeProcedure(dependencies);
            case "ProcedureTwistingVinesDropPro" -> ProcedureTwistingVinesDropPro.executeProcedure(dependencies);
            case "ProcedureTwistingVinesExploDestroyPro" -> ProcedureTwistingVinesExploDestroyPro.executeProcedure(dependencies);
            case "ProcedureTwistingVinesSupportPro" -> ProcedureTwistingVinesSupportPro.executeProcedure(dependencies);
            case "ProcedureWeepingVinesPro" -> ProcedureWeepingVinesPro.executeProcedure(dependencies);
            case "ProcedureWeepingVinesDropPro" -> ProcedureWeepingVinesDropPro.executeProcedure(dependencies);
            case "ProcedureWeepingVinesExploDestroyPro" -> ProcedureWeepingVinesExploDestroyPro.executeProcedure(dependencies);
            case "ProcedureWeepingVinesSupportPro" -> ProcedureWeepingVinesSupportPro.executeProcedure(dependencies);
            case "ProcedureDeltaFall" -> ProcedureDeltaFall.executeProcedure(dependencies);
            case "ProcedureDeltaPillar" -> ProcedureDeltaPillar.executeProcedure(dependencies);
            case "ProcedureBasaltDeltaSpreadPro" -> ProcedureBasaltDeltaSpreadPro.executeProcedure(dependencies);
            case "ProcedureNetherBiomeSpawnPro" -> ProcedureNetherBiomeSpawnPro.executeProcedure(dependencies);
            case "ProcedureNetherWartBlockDropPro" -> ProcedureNetherWartBlockDropPro.executeProcedure(dependencies);
            case "ProcedureGrowCrimsonFungi" -> ProcedureGrowCrimsonFungi.executeProcedure(dependencies);
            case "ProcedureFungiGrowth" -> ProcedureFungiGrowth.executeProcedure(dependencies);
            case "ProcedureFungiCheckBlock" -> ProcedureFungiCheckBlock.executeProcedure(dependencies);
            case "ProcedureCrimsonBonemealNylium" -> ProcedureCrimsonBonemealNylium.executeProcedure(dependencies);
            case "ProcedureSpreadCrimsonNylium" -> ProcedureSpreadCrimsonNylium.executeProcedure(dependencies);
            case "ProcedureNyliumBlockAbovePro" -> ProcedureNyliumBlockAbovePro.executeProcedure(dependencies);
            case "ProcedureWarpedGrowFungi" -> ProcedureWarpedGrowFungi.executeProcedure(dependencies);
            case "ProcedureWarpedFungiGrowth" -> ProcedureWarpedFungiGrowth.executeProcedure(dependencies);
            case "ProcedureWarpedCrimsonBonemealPro" -> ProcedureWarpedCrimsonBonemealPro.executeProcedure(dependencies);
            case "ProcedureWarpedNetherWartDropPro" -> ProcedureWarpedNetherWartDropPro.executeProcedure(dependencies);
            case "ProcedureSpreadWarpedNylium" -> ProcedureSpreadWarpedNylium.executeProcedure(dependencies);
            case "ProcedureWarpedBonemealNylium" -> ProcedureWarpedBonemealNylium.executeProcedure(dependencies);
            case "ProcedureSoulSoilGenerator" -> ProcedureSoulSoilGenerator.executeProcedure(dependencies);
            case "ProcedureSoulSandValleySpread" -> ProcedureSoulSandValleySpread.executeProcedure(dependencies);
            case "ProcedureNewCoralGeneration" -> ProcedureNewCoralGeneration.executeProcedure(dependencies);
            case "ProcedureCoralDiesOnLandPr" -> ProcedureCoralDiesOnLandPr.executeProcedure(dependencies);
            case "ProcedureB1tB2" -> ProcedureB1tB2.executeProcedure(dependencies);
            case "ProcedureBonemealTwistedVines" -> ProcedureBonemealTwistedVines.executeProcedure(dependencies);
            // When reached from callback or the right-click listener, this exception leaves the
            // loop, so the remaining hooks or names in that array are not dispatched.
            default -> throw new IllegalArgumentException("Unknown preserved worldgen procedure " + procedure);
        }
    }

    /** Dispatches the procedure of every hook matching the given id and original callback. */
    public static void callback(String id, String originalCallback, Level world, BlockPos position, Entity entity) {
        // Each hook needs string fields id, original_callback and procedure; a missing field makes
        // get return null and the call fail. Matching hooks are dispatched in array order, and
        // several may match one callback.
        for (JsonElement element : HOOKS.getAsJsonArray("hooks")) {
            JsonObject hook = element.getAsJsonObject();
            if (hook.get("id").getAsString().equals(id)
                    && hook.get("original_callback").getAsString().equals(originalCallback)) {
                dispatch(hook.get("procedure").getAsString(), world, position, entity);
            }
        }
    }

    public static void register() {
        // Makes repeated calls harmless, so the compat registration and the listener are added
        // only once.
        if (registered) {
            return;
        }
        registered = true;
        LegacyTerraBlenderCompat.register();
        PlayerInteractEvent.RightClickBlock.BUS.addListener(event -> {
            // Client-side levels and off-hand events are skipped, so one click dispatches the
            // global procedures once instead of once per hand.
            if (!(event.getLevel() instanceof ServerLevel level) || event.getHand() != InteractionHand.MAIN_HAND) {
                return;
            }
            // Every listed name runs on each such click, in array order, with the clicking entity
            // and the clicked block position.
            for (JsonElement procedure : HOOKS.getAsJsonArray("global_right_click")) {
                dispatch(procedure.getAsString(), level, event.getPos(), event.getEntity());
            }
        });
    }
}
