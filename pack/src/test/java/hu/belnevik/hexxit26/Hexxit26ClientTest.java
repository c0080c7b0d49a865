/*
 * Client-side tests, tagged "client", that bring up a client player and check the backpack key,
 * bag screens, the player render layer, the bag tooltip, the title badge and the handbook.
 * Server-side changes go through ClientHost.serverPlayer and commands, and client state is read
 * after Client.tick, so several tests cover a round trip between the two sides. Tests that open
 * screens or equip bags undo that before they end: they close the screen, unequip and clear the
 * inventory, so the shared client starts the next test clean.
 */
package hu.belnevik.hexxit26;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import hu.belnevik.hexxit26.client.HexxitPreviewTitle;
import hu.belnevik.hexxit26.handbook.HandbookScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import testing.Client;
import testing.Game;

@Tag("client")
class Hexxit26ClientTest {
    @Test
    void theClientRegistersTheKeyTheScreensAndTheBackLayer() {
        // Client.player() runs first, so the client exists before any key list, screen factory or
        // event is read.
        Client.player();
        assertTrue(RegisterKeyMappingsEvent.REGISTERED.contains(BackpackClient.OPEN));
        Minecraft minecraft = Minecraft.getInstance();
        assertTrue(MenuScreens.getScreenFactory(Hexxit26.BAG_MENU.get(), minecraft, 0, Component.empty()).isPresent());
        assertTrue(MenuScreens.getScreenFactory(BackpackWear.MENU.get(), minecraft, 0, Component.empty()).isPresent());

        // A humanoid mesh baked into a 64 by 64 root is enough to build a wide player renderer.
        // Posting AddLayers with that renderer must leave exactly one layer on it.
        var root = LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64).bakeRoot();
        AvatarRenderer<?> renderer = new AvatarRenderer<>(new EntityRendererProvider.Context(), new PlayerModel(root));
        EntityRenderersEvent.AddLayers.BUS.post(new EntityRenderersEvent.AddLayers(Map.of(PlayerModelType.WIDE, renderer)));
        assertEquals(1, renderer.layers().size());

        var tooltip = Screen.getTooltipFromItem(minecraft, new ItemStack(Hexxit26.BAG_ITEMS.get(0).get()));
        assertTrue(tooltip.stream().anyMatch(line -> line.getString().equals("Sneak-use to wear it on your back")));
    }

    @Test
    void theBackpackKeyOpensTheWornBackpackOnTheServer() {
        Client.player();
        ServerPlayer server = ClientHost.serverPlayer();
        // Using a gold ingot is an interaction, and it ends the login shield, as the server tests'
        // player helper notes.
        Game.use(server, new ItemStack(Items.GOLD_INGOT));
        server.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Hexxit26.BAG_ITEMS.get(12).get()));
        assertEquals(1, Game.command(server, "hexxit backpack equip"));
        // The key is pressed and then released, and one client tick follows, during which the
        // press is handled and reaches the server.
        ClientHost.key(BackpackClient.OPEN.getKey().getValue(), true);
        ClientHost.key(BackpackClient.OPEN.getKey().getValue(), false);
        Client.tick(1);
        // The client sees the same worn bag, and the server player now has the bag menu open.
        assertTrue(BackpackWear.get(Client.player()).is(Hexxit26.BAG_ITEMS.get(12).get()));
        assertInstanceOf(Hexxit26.BagMenu.class, server.containerMenu);
        server.closeContainer();
        assertEquals(1, Game.command(server, "hexxit backpack unequip"));
        server.getInventory().clearContent();
    }

    @Test
    void shiftClickingTheWornBagInTheEquipmentScreenTakesItOffOnTheServer() {
        LocalPlayer client = Client.player();
        ServerPlayer server = ClientHost.serverPlayer();
        server.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Hexxit26.BAG_ITEMS.get(3).get()));
        assertEquals(1, Game.command(server, "hexxit backpack equip"));
        assertEquals(1, Game.command(server, "hexxit backpack equipment"));
        // QUICK_MOVE on slot 0 of the equipment screen, sent through the client's game mode,
        // shift-clicks the worn bag. The server must take it off and put exactly one in the
        // inventory.
        Minecraft.getInstance().gameMode.handleContainerInput(client.containerMenu.containerId, 0, 0, ContainerInput.QUICK_MOVE, client);
        assertTrue(BackpackWear.get(server).isEmpty());
        assertEquals(1, server.getInventory().countItem(Hexxit26.BAG_ITEMS.get(3).get()));
        server.closeContainer();
        server.getInventory().clearContent();
    }

    @Test
    void aDeadPlayerSeesTheDeathScreenAndAfterRespawningStillSeesTheBagItWears() {
        LocalPlayer client = Client.player();
        ServerPlayer dead = ClientHost.serverPlayer();
        Game.use(dead, new ItemStack(Items.GOLD_INGOT));
        // Generic-kill damage of Float.MAX_VALUE kills outright, after which the client shows the
        // DeathScreen.
        dead.hurtServer(dead.level(), dead.damageSources().genericKill(), Float.MAX_VALUE);
        assertInstanceOf(DeathScreen.class, Minecraft.getInstance().gui.screen());
        // Respawning replaces the server player object, so it is fetched again and must differ
        // from the dead one.
        client.respawn();
        ServerPlayer server = ClientHost.serverPlayer();
        assertNotSame(dead, server);
        server.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Hexxit26.BAG_ITEMS.get(5).get()));
        assertEquals(1, Game.command(server, "hexxit backpack equip"));
        Client.tick(1);
        assertTrue(BackpackWear.get(client).is(Hexxit26.BAG_ITEMS.get(5).get()));
        assertEquals(1, Game.command(server, "hexxit backpack unequip"));
        server.getInventory().clearContent();
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Test
    void theTitleScreenShowsThePackBadge() {
        Client.player();
        // Posting the render-post event for a 427 by 240 title screen must draw a text line
        // containing the pack badge.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        TitleScreen title = new TitleScreen();
        title.init(427, 240);
        ScreenEvent.Render.Post.BUS.post(new ScreenEvent.Render.Post(title, graphics, 0, 0));
        assertTrue(graphics.drawn.stream().anyMatch(line -> line.contains("HEXXIT 26")));
        assertEquals("1.0.0", HexxitPreviewTitle.packVersion());
    }

    @Test
    void leftClickingTheHandbooksNextArrowTurnsThePage() {
        Client.player();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new HandbookScreen());
        try {
            HandbookScreen handbook = assertInstanceOf(HandbookScreen.class, minecraft.gui.screen());
            Client.frame(0, 0);
            // The ▶ button spans x 445..496, y 279..296 of the page, drawn scaled and centred.
            float scale = Math.min(1f, Math.min((handbook.width - 16f) / HandbookScreen.W, (handbook.height - 16f) / HandbookScreen.H));
            // Aims at the middle of the arrow button, (470, 287) in page units, mapped through the
            // page's scale and centring. On a screen large enough that the scale is 1, the click
            // lands 470 pixels right of the page's left edge.
            ClientHost.click((handbook.width - HandbookScreen.W * scale) / 2 + 470 * scale, (handbook.height - HandbookScreen.H * scale) / 2 + 287 * scale, 0, 0);
            // One click on the arrow moves the handbook from page 0 to page 1.
            assertEquals(1, handbook.page);
        } finally {
            minecraft.gui.setScreen(null);
        }
    }

    @Test
    void readingTheGuideOpensTheGraphicalHandbook() {
        Client.player();
        Minecraft minecraft = Minecraft.getInstance();
        var book = BookViewScreen.BookAccess.fromItem(Hexxit26.GUIDE.get().getDefaultInstance());
        // The guide item holds 29 pages, and opening a BookViewScreen for it leaves a
        // HandbookScreen as the current screen instead of the plain book view.
        assertEquals(29, book.getPageCount());
        minecraft.gui.setScreen(new BookViewScreen(book));
        assertInstanceOf(HandbookScreen.class, minecraft.gui.screen());
        minecraft.gui.setScreen(null);
    }
}
