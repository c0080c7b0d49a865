/*
 * Runs a one-shot client check that the trident projectile draws through the item-billboard
 * renderer with a real sprite, and writes the result as JSON under qa/. The client setup handler
 * adds a client-tick listener. That listener waits until a QA system property is set, a level and
 * player exist, the connection reports the client loaded, and 140 such ticks have passed. It then
 * calls runClient once. runClient builds a projectile that is never added to the level, resolves
 * its renderer, extracts a render state at partial tick 0.5 and inspects the sprite. A report is
 * always written, even when the check throws.
 */
package hu.belnevik.futurepreservation.client;

import com.google.gson.GsonBuilder;

import hu.belnevik.futurepreservation.trident.FutureTridentNative;
import hu.belnevik.futurepreservation.trident.LegacyTridentProjectile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "futureminecraf", value = Dist.CLIENT)
public final class FutureTridentClientChecks {
    /**
     * Fixed id given to the detached fixture entity; runClient reads it back to confirm setId kept
     * it.
     */
    private static final int DISPLAY_ENTITY_ID = -5_177_345;
    /**
     * Set before runClient so later ticks return early; the listener itself stays registered.
     */
    private static boolean ran;
    private static int warmup;

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> TickEvent.ClientTickEvent.Post.BUS.addListener(tp -> {
            Minecraft minecraft = Minecraft.getInstance();
            // The conditions short-circuit, so warmup only increments on ticks where a property is
            // set and the world, player and connection are ready; the check fires on the 140th
            // such tick.
            if (ran || (!Boolean.getBoolean("hexxit26.future.client.qa") && !Boolean.getBoolean("hexxit26.future.trident.client.qa"))
                    || minecraft.level == null || minecraft.player == null || !minecraft.player.connection.hasClientLoaded() || ++warmup < 140) return;
            ran = true;
            runClient(minecraft);
        }));
    }

    public static void runClient(Minecraft minecraft) {
        Map<String, Boolean> checks = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        Map<String, Object> details = new LinkedHashMap<>();
        try {
            // The projectile is only constructed against the client level, not spawned, so it
            // appears in no world entity list.
            LegacyTridentProjectile projectile = new LegacyTridentProjectile(FutureTridentNative.PROJECTILE.get(), minecraft.level);
            projectile.setId(DISPLAY_ENTITY_ID);
            checks.put("display_fixture_has_dedicated_negative_entity_id", projectile.getId() == DISPLAY_ENTITY_ID);
            details.put("display_entity_id", projectile.getId());
            details.put("display_fixture_added_to_client_world", false);
            // The fixture is placed at the player's eye position before the renderer reads it.
            projectile.setPos(minecraft.player.getX(), minecraft.player.getEyeY(), minecraft.player.getZ());
            projectile.tickCount = 10;
            EntityRenderer<? super LegacyTridentProjectile, ?> renderer = minecraft.getEntityRenderDispatcher().getRenderer(projectile);
            checks.put("registered_original_billboard_item_renderer", renderer instanceof ThrownItemRenderer<?>);
            if (renderer instanceof ThrownItemRenderer thrown) {
                ThrownItemRenderState state = thrown.createRenderState();
                thrown.extractRenderState(projectile, state, .5F);
                // Seeded with 41 so the particle material picked from the item state is the same
                // on every run.
                Material.Baked material = state.item.pickParticleMaterial(RandomSource.create(41L));
                // The sprite counts as present only if the item state is non-empty, a material was
                // picked, and its sprite name differs from the missing-texture location.
                boolean spritePresent = !state.item.isEmpty() && material != null && !material.sprite().contents().name()
                        .equals(MissingTextureAtlasSprite.getLocation());
                checks.put("native_projectile_render_state_uses_loaded_original_trident_sprite", spritePresent);
                if (!spritePresent) errors.add("Missing native projectile item render-state or original trident sprite");
                details.put("renderer", renderer.getClass().getName());
                if (material != null) details.put("sprite", material.sprite().contents().name().toString());
                details.put("render_item", projectile.getItem().toString());
            } else errors.add("Expected native ThrownItemRenderer, got " + renderer);
        } catch (Throwable throwable) {
            checks.put("native_renderer_fixture_no_exception", false);
            errors.add(throwable.toString());
            throwable.printStackTrace();
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("checks", checks);
        report.put("errors", errors);
        report.put("details", details);
        // Passing needs at least one check, no errors and no false check; a run that never reached
        // the checks fails.
        report.put("passed", !checks.isEmpty() && errors.isEmpty() && !checks.containsValue(false));
        // Always false; this check inspects render state only and never judges drawn pixels.
        report.put("gpu_framebuffer_visually_accepted", false);
        try {
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/legacy-preservation-future-trident-client.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report));
        } catch (IOException exception) {
            // Write failures escape unchecked out of the tick listener.
            throw new UncheckedIOException(exception);
        }
    }
}
