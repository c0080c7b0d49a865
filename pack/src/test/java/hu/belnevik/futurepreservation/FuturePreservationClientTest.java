/*
 * Client checks for the legacy smithing table and trident. The screen factory registered for the
 * smithing menu type must build a LegacySmithingScreen. Its background, drawn into a recording 427
 * by 240 graphics object, must hold one panel fill, one slot-colour fill per menu slot and a text
 * ending in "+". The legacy trident projectile must get a ThrownItemRenderer, and Client.player()
 * runs first so the local player and level exist.
 */
package hu.belnevik.futurepreservation;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.futurepreservation.client.LegacySmithingScreen;
import hu.belnevik.futurepreservation.trident.FutureTridentNative;
import hu.belnevik.futurepreservation.trident.LegacyTridentProjectile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import testing.Client;

@Tag("client")
class FuturePreservationClientTest {
    @Test
    void theOldSmithingTableHasItsScreen() {
        LocalPlayer player = Client.player();
        // Container id 7 matches the id handed to the factory lookup below.
        LegacySmithingMenu menu = new LegacySmithingMenu(7, player.getInventory());
        Component title = Component.literal("Smithing Table");
        var screen = MenuScreens.getScreenFactory(FuturePreservation.SMITHING_MENU.get(), Minecraft.getInstance(), 7, title)
                .orElseThrow().create(menu, player.getInventory(), title);
        assertInstanceOf(LegacySmithingScreen.class, screen);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        screen.extractBackground(graphics, 0, 0, 0.0F);
        assertEquals(1, graphics.drawn.stream().filter(line -> line.startsWith("fill ") && line.endsWith(" ffc6c6c6")).count(), "the panel");
        // The expected count comes from the menu's own slots, so adding or removing a slot keeps
        // this check in step.
        assertEquals(menu.slots.size(), graphics.drawn.stream().filter(line -> line.startsWith("fill ") && line.endsWith(" ff777777")).count(), "a square per slot");
        assertTrue(graphics.drawn.stream().anyMatch(line -> line.startsWith("text ") && line.endsWith(" +")));
    }

    @Test
    void theLegacyTridentIsDrawnAsAThrownItem() {
        // Called only to join the local player, which gives minecraft.level a value for the
        // projectile.
        Client.player();
        Minecraft minecraft = Minecraft.getInstance();
        var projectile = new LegacyTridentProjectile(FutureTridentNative.PROJECTILE.get(), minecraft.level);
        assertInstanceOf(ThrownItemRenderer.class, minecraft.getEntityRenderDispatcher().getRenderer(projectile));
    }
}
