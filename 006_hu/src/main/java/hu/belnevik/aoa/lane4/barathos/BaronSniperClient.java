/*
 * Adds client-only hooks for the rifle's scope. They act while a non-spectator local player in
 * first person with no screen open holds the rifle in the main hand and is scoped. In that state
 * the hooks zoom the field of view, stop the hand from rendering, and swap the crosshair for a
 * full-screen scope texture. register must run on the client to attach these hooks, and every hook
 * re-evaluates active() each time it fires.
 */
package hu.belnevik.aoa.lane4.barathos;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

final class BaronSniperClient {
    private BaronSniperClient() {}

    static void register() {
        ComputeFovModifierEvent.BUS.addListener(event -> {
            // Multiplies the field of view by 0.2 while scoped.
            if (active()) event.setNewFovModifier(.2f);
        });
        // The listener's boolean result cancels hand rendering whenever active() is true.
        RenderHandEvent.BUS.addListener(event -> active());
        AddGuiOverlayLayersEvent.BUS.addListener(event -> {
            ForgeLayeredDraw layers = event.getLayeredDraw();
            // The crosshair is drawn only while the scope is inactive.
            layers.addConditionTo(ForgeLayeredDraw.PRE_SLEEP_STACK,
                ForgeLayeredDraw.CROSSHAIR, () -> !active());
            layers.addAbove(ForgeLayeredDraw.PRE_SLEEP_STACK, AoaLegacy.id("baron_ssr_scope"),
                ForgeLayeredDraw.CROSSHAIR, (graphics, delta) -> {
                    if (!active()) return;
                    // Stretches the full 385 by 257 texture from its origin across the whole GUI.
                    graphics.blit(RenderPipelines.GUI_TEXTURED,
                        AoaLegacy.id("textures/gui/snipers/scope_redlight.png"), 0, 0,
                        0f, 0f, graphics.guiWidth(), graphics.guiHeight(), 385, 257, 385, 257);
                });
        });
    }

    private static boolean active() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        return player != null && !player.isSpectator() && minecraft.gui.screen() == null
            && minecraft.options.getCameraType().isFirstPerson()
            && player.getMainHandItem().getItem() instanceof BaronSniper
            && BaronSniper.scoped(player);
    }
}
