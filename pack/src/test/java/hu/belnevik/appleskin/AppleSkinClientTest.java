/*
 * Drives the AppleSkin client in one live game. The first test opens the config screen registered
 * under AppleSkin.ID and toggles the exhaustion underlay, then checks the setting, the button
 * label and the saved TOML. It then draws the HUD and an inventory tooltip for held bread,
 * counting blits per texture in each recorded frame. It presses the button a second time so the
 * saved setting ends as it started. The second test feeds SyncState three readings and checks
 * exactly what it sends.
 */
package hu.belnevik.appleskin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import testing.Client;
import testing.Game;

@Tag("client")
class AppleSkinClientTest {
    /**
     * GuiGraphicsExtractor records each draw call as a text line in drawn, so the assertions
     * compare how many blits of one texture a frame made.
     */
    private static long count(GuiGraphicsExtractor graphics, String prefix) {
        return graphics.drawn.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    void theConfigScreenTogglesASettingAndTheHudShowsWhatTheHeldFoodGives() throws Exception {
        LocalPlayer player = Client.player();
        // The factory comes from the mod's extension points, the same way a mods list would open
        // it, and the parent screen passed in is null.
        var factory = (ConfigScreenHandler.ConfigScreenFactory) Game.host().context(AppleSkin.ID).extensionPoints()
                .get(ConfigScreenHandler.ConfigScreenFactory.class).get();
        Screen screen = factory.screenFunction().apply(null);
        Minecraft.getInstance().gui.setScreen(screen);
        // Depends on the order of the screen's children: the fifth child must be the
        // exhaustion-underlay toggle, or this cast and the checks below fail.
        Button underlay = (Button) screen.children().get(4);
        assertTrue(AppleSkinClient.settings.exhaustion());
        underlay.press();
        assertFalse(AppleSkinClient.settings.exhaustion());
        assertEquals("Exhaustion underlay: OFF", underlay.getMessage().getString());
        // The press must save at once; reading appleskin-client.toml back from the config
        // directory proves it was written, not just changed in memory.
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("appleskin-client.toml")).contains("showFoodExhaustionHudUnderlay = false"));
        Minecraft.getInstance().gui.setScreen(null);

        // Food 10 with saturation 2 leaves room for bread's gain, and slot 0 is made the selected
        // slot so the bread counts as held.
        player.getFoodData().setFoodLevel(10);
        player.getFoodData().setSaturation(2.0F);
        player.getInventory().setSelectedSlot(0);
        player.getInventory().setItem(0, new ItemStack(Items.BREAD));
        GuiGraphicsExtractor hud = Client.frame(0, 0);
        // Bread gives 5 hunger: shanks 5, 6 and 7 of the bar each get a background and a fill.
        assertEquals(6, count(hud, "blit appleskin:textures/legacy_food.png"));
        assertTrue(count(hud, "blit appleskin:textures/icons.png") > 0);

        // Built straight on the player's inventory menu rather than opened through the player, so
        // no server round trip is needed to show it.
        AbstractContainerScreen<?> inventory = new AbstractContainerScreen<>(player.inventoryMenu, player.getInventory(), Component.empty());
        Minecraft.getInstance().gui.setScreen(inventory);
        // The mouse is placed 10 right and 144 down from the panel's corner, a point expected over
        // the bread's slot so its tooltip is drawn.
        GuiGraphicsExtractor tooltip = Client.frame(inventory.getGuiLeft() + 10, inventory.getGuiTop() + 144);
        assertTrue(tooltip.drawn.stream().anyMatch(line -> line.contains("minecraft:bread")));
        // The tooltip frame draws the HUD too, so only a strictly larger count shows the tooltip's
        // own icons.
        assertTrue(count(tooltip, "blit appleskin:textures/") > count(hud, "blit appleskin:textures/"),
                "the tooltip adds the bread's food icons to the HUD's");
        Minecraft.getInstance().gui.setScreen(null);
        underlay.press(); // the saved setting is back as it was, for the next run
    }

    @Test
    void syncStateSendsSaturationOnEveryChangeAndExhaustionOnlyPastAHundredth() {
        SyncState state = new SyncState();
        java.util.List<String> sent = new java.util.ArrayList<>();
        java.util.UUID id = java.util.UUID.randomUUID();
        // Traced: the first call sends saturation 5.0 as type 2 and exhaustion 1.0 as type 1. The
        // second changes exhaustion by only 0.005 and sends nothing. The third sends 4.0 and 1.02,
        // which is 0.02 past the last value sent.
        state.update(id, 5.0F, 1.0F, (type, value) -> sent.add(type + ":" + value));
        state.update(id, 5.0F, 1.005F, (type, value) -> sent.add(type + ":" + value));
        state.update(id, 4.0F, 1.02F, (type, value) -> sent.add(type + ":" + value));
        assertEquals(java.util.List.of("2:5.0", "1:1.0", "2:4.0", "1:1.02"), sent);
    }
}
