/*
 * Runs a fixed sequence of named checks inside the running client and writes a pretty-printed JSON
 * report to qa/legacy-preservation-tech-b-client.json. Every check goes through check(), which
 * records the outcome in shared static collections and turns a thrown error into a failure, so one
 * broken check never stops the rest. runClient clears those collections first, so each run yields
 * a fresh report. Without a loaded level and local player, most checks fail rather than abort.
 */
package hu.belnevik.legacytechnical.qa;

import com.google.gson.GsonBuilder;

import hu.belnevik.legacytechnical.client.LegacyTechnicalClient;
import hu.belnevik.legacytechnical.reach.TargetBounds;

import io.netty.channel.Channel;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Checks run in the live client: key registration, FPS slider steps,
 * delegation of the native narrator shortcut, the read timeout and the
 * native raycaster. The report is written to the qa directory.
 */
public final class NativeTechnicalClientChecks {
    /**
     * Static state filled by check() and read when the report is built. The LinkedHashMap keeps
     * checks in run order, and a repeated id would overwrite the earlier result.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    private static final List<String> errors = new ArrayList<>();

    /**
     * Catches Throwable, not only Exception, so errors from inside a check are also recorded,
     * along with their text and a printed stack trace.
     */
    private static void check(String id, BooleanSupplier supplier) {
        try {
            boolean passed = supplier.getAsBoolean();
            checks.put(id, passed);
            if (!passed) {
                errors.add(id + ": false");
            }
        } catch (Throwable exception) {
            checks.put(id, false);
            errors.add(id + ": " + exception);
            exception.printStackTrace();
        }
    }

    public static void runClient(Minecraft minecraft) {
        checks.clear();
        errors.clear();
        check("world_and_local_player_ready", () -> minecraft.level != null && minecraft.player != null);
        check("native_registered_dismount_and_narrator_keys", () -> Arrays.asList(minecraft.options.keyMappings)
                .containsAll(List.of(LegacyTechnicalClient.DISMOUNT, LegacyTechnicalClient.NARRATOR)));
        // Passes only if the range is exactly 10 to 260 and the neighbouring values 61 and 62 each
        // validate to themselves; orElse(-1) makes a rejected value compare unequal.
        check("native_fps_slider_accepts_individual_integer_steps", () -> minecraft.options.framerateLimit().values()
                instanceof OptionInstance.IntRange range
                && range.minInclusive() == 10 && range.maxInclusive() == 260
                && range.validateValue(61).orElse(-1) == 61 && range.validateValue(62).orElse(-1) == 62);
        // Expects the option handed to vanilla's keyPress to read false, so the original shortcut
        // does not act on its own.
        check("original_narrator_shortcut_delegates_to_remappable_binding", () ->
                !LegacyTechnicalClient.narratorHotkeyForOriginal(minecraft.options).get());
        // Walks the Netty pipeline and judges only the first ReadTimeoutHandler it finds. A
        // missing channel or a missing handler fails, and 90 seconds equals 90_000 ms.
        check("native_client_pipeline_90_second_read_timeout", () -> {
            Channel channel = minecraft.player.connection.getConnection().channel();
            if (channel == null) {
                return false;
            }
            for (var entry : channel.pipeline()) {
                if (entry.getValue() instanceof ReadTimeoutHandler timeout) {
                    return timeout.getReaderIdleTimeInMillis() == 90_000L;
                }
            }
            return false;
        });
        check("native_client_raycaster_uses_partial_tick_target_aabb", () -> movingTarget(minecraft));
        // Must run after the raycast check, since it confirms that the partial-tick target context
        // was cleared once those picks returned.
        check("partial_tick_context_restored_after_native_pick", () -> !TargetBounds.active());

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("checks", checks);
        result.put("errors", errors);
        // An empty check map counts as a failure, so the report never passes vacuously.
        result.put("passed", errors.isEmpty() && !checks.isEmpty());
        result.put("manual_acceptance_remaining", List.of(
                "rebind dismount and narrator in Controls and exercise physical keyboard",
                "move beside a CQR multipart boss while picking its rendered parts",
                "visually inspect FPS slider"));
        // An IOException is rethrown unchecked, so a report that cannot be saved surfaces from
        // runClient.
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-tech-b-client.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(result));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Builds a scene where only the partial-tick position of a moving pig decides the hit. base is
     * a stationary viewpoint: it is never added to the level, faces yaw 0 and pitch 0 from x+0.5,
     * sits 24 blocks above the player, and has matching old and current positions. moved stands
     * two blocks along z, and its old x is x-0.4 while its current x is x+0.6. The main hand is
     * emptied for the picks.
     */
    private static boolean movingTarget(Minecraft minecraft) {
        if (minecraft.level == null || minecraft.player == null) {
            return false;
        }
        double x = minecraft.player.getX();
        double y = minecraft.player.getY() + 24.0D;
        double z = minecraft.player.getZ();
        // A null result from either create fails the check instead of throwing.
        Pig base = EntityTypes.PIG.create(minecraft.level, EntitySpawnReason.TRIGGERED);
        Pig moved = EntityTypes.PIG.create(minecraft.level, EntitySpawnReason.TRIGGERED);
        if (base == null || moved == null) {
            return false;
        }
        base.absSnapTo(x + 0.5D, y, z);
        base.setYRot(0.0F);
        base.setXRot(0.0F);
        base.yRotO = 0.0F;
        base.xRotO = 0.0F;
        base.xo = base.xOld = x + 0.5D;
        base.yOld = y;
        base.yo = y;
        base.zOld = z;
        base.zo = z;
        moved.setId(-17_290_001);
        moved.absSnapTo(x + 0.6D, y, z + 2.0D);
        moved.xo = moved.xOld = x - 0.4D;
        moved.yOld = y;
        moved.yo = y;
        moved.zo = moved.zOld = z + 2.0D;
        ItemStack previous = minecraft.player.getMainHandItem();
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        try {
            minecraft.level.addEntity(moved);
            HitResult at0 = minecraft.player.raycastHitResult(0.0F, base);
            HitResult at50 = minecraft.player.raycastHitResult(0.5F, base);
            HitResult at100 = minecraft.player.raycastHitResult(1.0F, base);
            // moved's interpolated centre x is x-0.4 at partial 0, x+0.1 at 0.5 and x+0.6 at 1.0.
            // The check therefore demands a miss at the old position and hits at the midpoint and
            // at the current position, which a raycaster using only the current box could not
            // produce.
            return !(at0 instanceof EntityHitResult miss && miss.getEntity() == moved)
                    && at50 instanceof EntityHitResult hit && hit.getEntity() == moved
                    && at100 instanceof EntityHitResult finalHit && finalHit.getEntity() == moved;
        } finally {
            // Runs even if a raycast throws, so the pig is removed and the held item restored in
            // every case.
            moved.discard();
            minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, previous);
        }
    }

    private NativeTechnicalClientChecks() {
    }
}
