/*
 * Client-side tests that drive a logged-in client through key presses, screens and rendered
 * frames, and check what the progression client and the mod's overlays show. Each test gets its
 * player from `Client.player()`; `server()` also returns the paired server player so a test can
 * change state on the server and read the result on the client. `press` and `Client.frame` are how
 * input goes in and drawn output comes back. The tests read and flip shared static state in
 * `AoaProgressionClient` (`current`, `resourcesVisible`, `lastGain`), so one test can see what an
 * earlier one left there.
 */
package hu.belnevik.aoa;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.aoa.portal.RealmstoneMapScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import testing.Client;

/** The aoa3 client: key mappings, the progression HUD and screens, the expedition cycle, overlays and the realmstone map. */
@Tag("client")
class AoaClientTest {
    /**
     * Calls `Client.player()` first and discards the result, so the client side is set up before
     * `ClientHost` hands back the server player.
     */
    private static ServerPlayer server() {
        Client.player();
        return ClientHost.serverPlayer();
    }

    /**
     * One press and release, then one client tick so the client handles the click; without the
     * tick, the screen or toggle would not change before the caller's assertions.
     */
    private static void press(net.minecraft.client.KeyMapping key) {
        key.setDown(true);
        key.setDown(false);
        Client.tick(1);
    }

    @Test
    void theKeysOpenTheProgressionScreenAndToggleTheHud() {
        LocalPlayer player = Client.player();
        // All three key mappings must be in the registered list, in any order.
        assertTrue(RegisterKeyMappingsEvent.REGISTERED.containsAll(
                java.util.List.of(AoaProgressionClient.OPEN, AoaProgressionClient.RESOURCES, AoaProgressionClient.SKILLS)));
        // The stats of the local player arrived at login.
        assertNotNull(AoaProgressionClient.current);
        assertEquals(player.getUUID(), AoaProgressionClient.current.player());

        press(AoaProgressionClient.OPEN);
        var screen = assertInstanceOf(AoaProgressionClient.ProgressionScreen.class, Minecraft.getInstance().gui.screen());
        // `drawn` collects one entry per draw call in the frame, so an empty list means the screen
        // painted nothing.
        GuiGraphicsExtractor drawn = Client.frame(10, 10);
        assertFalse(drawn.drawn.isEmpty(), "the progression screen draws");
        // A skill card leads to that skill's guide.
        screen.openSkill(NativeSkillState.Skill.HUNTER.ordinal());
        assertInstanceOf(SkillGuideScreen.class, Minecraft.getInstance().gui.screen());
        assertFalse(Client.frame(10, 10).drawn.isEmpty(), "the skill guide draws");
        // The Hauling guide's rows name vanilla fish; it draws only when each is a registered item.
        screen.openSkill(NativeSkillState.Skill.HAULING.ordinal());
        assertFalse(Client.frame(10, 10).drawn.isEmpty(), "the hauling guide draws");
        // Closing the screen lets the HUD frame further down draw without a screen on top.
        Minecraft.getInstance().gui.setScreen(null);

        boolean resources = AoaProgressionClient.resourcesVisible;
        press(AoaProgressionClient.RESOURCES);
        assertNotEquals(resources, AoaProgressionClient.resourcesVisible);
        // The first press may have hidden the bars; pressing again makes sure they are visible for
        // the frame below.
        if (!AoaProgressionClient.resourcesVisible) press(AoaProgressionClient.RESOURCES);
        GuiGraphicsExtractor hud = Client.frame(0, 0);
        // Each resource bar draws a label ending in its name; the Creation one stands for all of
        // them.
        assertTrue(hud.drawn.stream().anyMatch(line -> line.endsWith(" Creation")),
                "resource bars on the HUD: " + hud.drawn);
        // Toggles the shared static flag once more after the check.
        press(AoaProgressionClient.RESOURCES);
    }

    @Test
    void theExpeditionCycleRequestReachesTheServerAndComesBack() {
        ServerPlayer server = server();
        int before = PlayerSkills.skillData(server, NativeSkillState.Skill.EXPEDITION);
        AoaWire.cycleExpedition();
        int after = PlayerSkills.skillData(server, NativeSkillState.Skill.EXPEDITION);
        // The server's stored expedition option must change after one cycle request.
        assertNotEquals(before, after);
        // The server's stats update went back to the client.
        assertEquals(after, AoaProgressionClient.expeditionOption(AoaProgressionClient.current));
    }

    @Test
    void aSkillGainShowsOnTheHud() {
        ServerPlayer server = server();
        // Adding 1 xp to Foraging on the server must reach the client as `lastGain`, with the same
        // skill ordinal.
        PlayerSkills.add(server, NativeSkillState.Skill.FORAGING, 1F);
        assertNotNull(AoaProgressionClient.lastGain);
        assertEquals(NativeSkillState.Skill.FORAGING.ordinal(), AoaProgressionClient.lastGain.skill());
        assertFalse(Client.frame(0, 0).drawn.isEmpty());
    }

    @Test
    void combatOverlaysTintTheScreenAndFade() {
        ServerPlayer server = server();
        // The overlay sent under key 8 must report 30 ticks left on the client; after 30 client
        // ticks it must be 0, so it counts down once per tick.
        AoaWire.overlay(server, 30, 8);
        assertEquals(30, AoaCombatOverlays.remaining(8));
        GuiGraphicsExtractor tinted = Client.frame(0, 0);
        // The tint shows up as a `fill` draw call.
        assertTrue(tinted.drawn.stream().anyMatch(line -> line.startsWith("fill")), tinted.drawn.toString());
        Client.tick(30);
        assertEquals(0, AoaCombatOverlays.remaining(8));
    }

    @Test
    void theBlankRealmstoneOpensTheRealmstoneMapAndTheMenusHaveScreens() {
        LocalPlayer player = Client.player();
        ItemStack blank = new ItemStack(AoaLegacy.item("blank_realmstone"));
        player.setItemInHand(InteractionHand.MAIN_HAND, blank);
        // Using the blank realmstone on the client must open the map screen, not a server menu.
        blank.getItem().use(Minecraft.getInstance().level, player, InteractionHand.MAIN_HAND);
        assertInstanceOf(RealmstoneMapScreen.class, Minecraft.getInstance().gui.screen());
        assertFalse(Client.frame(20, 20).drawn.isEmpty(), "the map draws");
        Minecraft.getInstance().gui.setScreen(null);
        Minecraft minecraft = Minecraft.getInstance();
        // Both menu types need a registered screen factory, or the client could not open them when
        // the server sends them.
        assertTrue(MenuScreens.getScreenFactory(AoaInfusionMenu.TYPE.get(), minecraft, 0, Component.empty()).isPresent());
        assertTrue(MenuScreens.getScreenFactory(hu.belnevik.aoa.portal.TravellerMenu.TYPE.get(), minecraft, 0, Component.empty()).isPresent());
    }
}
