/*
 * Joins AppleSkinClient's drawing to the client's HUD and tooltip events: the exhaustion underlay
 * below the vanilla food bar layer and the saturation and held-food overlay above it (the food bar
 * ends 91 pixels right of the centre, 39 above the bottom), the food icons once an item tooltip's
 * Pre event has been stashed (lowest priority, so the stash runs first), and the food line in the
 * F3 overlay's right column.
 */
package hu.belnevik.appleskin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.api.listener.Priority;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AppleSkin.ID, value = Dist.CLIENT)
public final class AppleSkinHud {
    private static final Identifier UNDERLAY = Identifier.fromNamespaceAndPath(AppleSkin.ID, "exhaustion_underlay");
    private static final Identifier OVERLAY = Identifier.fromNamespaceAndPath(AppleSkin.ID, "food_overlay");

    @SubscribeEvent
    public static void layers(AddGuiOverlayLayersEvent event) {
        event.getLayeredDraw().addBelow(ForgeLayeredDraw.PRE_SLEEP_STACK, UNDERLAY, ForgeLayeredDraw.FOOD_LEVEL,
                (graphics, delta) -> foodBar(graphics, true));
        event.getLayeredDraw().addAbove(ForgeLayeredDraw.PRE_SLEEP_STACK, OVERLAY, ForgeLayeredDraw.FOOD_LEVEL,
                (graphics, delta) -> foodBar(graphics, false));
    }

    private static void foodBar(GuiGraphicsExtractor graphics, boolean underlay) {
        Player player = Minecraft.getInstance().player;
        // No food bar is shown in creative mode.
        if (player == null || player.isCreative()) return;
        int right = graphics.guiWidth() / 2 + 91, top = graphics.guiHeight() - 39;
        if (underlay) AppleSkinClient.underlay(graphics, player, top, right);
        else AppleSkinClient.overlay(graphics, player, top, right);
    }

    @SubscribeEvent(priority = Priority.LOWEST)
    public static void tooltip(RenderTooltipEvent.Pre event) {
        AppleSkinClient.afterTooltip(event.getGraphics(), event.getFont(), event.getComponents(),
                event.getTooltipPositioner(), !event.getItemStack().isEmpty(), event.getItemStack());
    }

    @SubscribeEvent
    public static void debugText(CustomizeGuiOverlayEvent.DebugText event) {
        String line = AppleSkinClient.debugLine();
        if (line != null) event.getRight().add(line);
    }

    private AppleSkinHud() {}
}
