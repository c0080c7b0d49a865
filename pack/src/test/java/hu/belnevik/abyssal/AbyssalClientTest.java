/*
 * Client-side checks for the abyssal port. One test posts the renderer registration event,
 * confirms which renderer class each of several entity types gets and that the offering block
 * entity has a renderer, then checks that the bank and transmutator screens draw their menu
 * backgrounds. The other uses the first necronomicon on the server side and reads the opened book
 * through the client's book view, requiring every page to be translated text.
 */
package hu.belnevik.abyssal;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.abyssal.forge.*;
import hu.belnevik.abyssal.forge.client.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import testing.Client;

@Tag("client")
class AbyssalClientTest {
    /** What the open screen draws as its background (the panel the stand-in GUI does not draw by itself). */
    private static java.util.List<String> background(net.minecraft.client.gui.screens.Screen screen) {
        // Draws into a fresh graphics object of 427 by 240 with the mouse at 0,0 and no partial
        // tick, and returns the lines it recorded.
        var graphics = new net.minecraft.client.gui.GuiGraphicsExtractor(427, 240);
        screen.extractBackground(graphics, 0, 0, 0.0F);
        return graphics.drawn;
    }

    @Test
    void theRenderersAreRegisteredAndTheBankAndTransmutatorScreensDrawTheirMenus() {
        LocalPlayer player = Client.player();
        var renderers = new EntityRenderersEvent.RegisterRenderers();
        // Posting the event to its bus fills the map of providers by type; each provider is then
        // asked to create a renderer from a plain context so that its class can be checked.
        EntityRenderersEvent.RegisterRenderers.BUS.post(renderers);
        var context = new EntityRendererProvider.Context();
        assertInstanceOf(NativeShoggothRenderer.class, renderers.renderers().get(NativeShoggoths.TYPE.get()).create(context));
        assertInstanceOf(NativeRiskRenderer.class, renderers.renderers().get(NativeCoraliumUndead.GHOUL.get()).create(context));
        assertInstanceOf(NativeShadowRenderer.class, renderers.renderers().get(NativeAbyssalPort.SHADOW_TYPES.get(0).get()).create(context));
        assertInstanceOf(NativeAsorahRenderer.class, renderers.renderers().get(NativeAsorahModule.ASORAH.get()).create(context));
        assertTrue(renderers.blockEntityRenderers().containsKey(NativeAbyssalPort.OFFERING_ENTITY.get()));
        // The client built each renderer at start: the dreadguard bakes the vanilla zombie layers.
        assertInstanceOf(NativeDreadguardRenderer.class, Minecraft.getInstance().getEntityRenderDispatcher().renderers.get(NativeDreadlands.GUARD.get()));

        var minecraft = Minecraft.getInstance();
        // Looks up the screen factory registered for the bank menu type and builds the screen over
        // a new client-made menu with window id 0 and the player's inventory.
        var bank = MenuScreens.getScreenFactory(NativeAbyssalPort.BANK_MENU.get(), minecraft, 0, Component.empty()).orElseThrow()
                .create(new NativeEnergyBankMenu(0, player.getInventory()), player.getInventory(), Component.empty());
        minecraft.gui.setScreen(bank);
        // A menu made on the client holds no synced values yet: 0 of 0 PE.
        assertTrue(background(bank).stream().anyMatch(line -> line.endsWith(" 0.00 / 0 PE")));
        var transmutator = MenuScreens.getScreenFactory(NativeMaterialGap.TRANSMUTATOR_MENU.get(), minecraft, 0, Component.empty()).orElseThrow()
                .create(new NativeDreadTransmutatorMenu(0, player.getInventory()), player.getInventory(), Component.literal("Transmutator"));
        minecraft.gui.setScreen(transmutator);
        // The transmutator's background must include its container texture.
        assertTrue(background(transmutator).stream().anyMatch(line -> line.contains("abyssalcraft:textures/gui/container/transmutator.png")));
        // Clears the open screen so later client tests do not start with it.
        minecraft.gui.setScreen(null);
    }

    @Test
    void anOpenedNecronomiconShowsEveryPageAsText() {
        Client.player();
        var server = standin.ClientHost.serverPlayer();
        testing.Game.use(server, new net.minecraft.world.item.ItemStack(NativeAbyssalPort.BOOKS.get(0).get()));
        var book = net.minecraft.client.gui.screens.inventory.BookViewScreen.BookAccess.fromItem(server.getOpenedItemGui());
        // Empties the hand once the book has been read, so it is not still held afterwards.
        server.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        assertEquals(NativeNecronomiconGuide.pageCount(), book.getPageCount());
        for (int page = 0; page < book.getPageCount(); page++)
            assertFalse(book.getPage(page).getString().startsWith("book.abyssalcraft."), book.getPage(page).getString());
        // Page numbers are BASE_KEYS indexes plus one, so a key at index 3 is read from page 4.
        assertTrue(book.getPage(1 + NativeNecronomiconGuide.BASE_KEYS.indexOf("wasteland_energy")).getString().contains("5000 PE"));
        assertTrue(book.getPage(1 + NativeNecronomiconGuide.BASE_KEYS.indexOf("wasteland_key_recipe")).getString().startsWith("Gateway key"));
    }
}
