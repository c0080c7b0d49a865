/*
 * Client-tagged tests of the loot bag screens and of syncing the catalog to the client. The first
 * test builds each BagMenu view on the client, gets its registered screen factory, and draws the
 * background into a recording GuiGraphicsExtractor. Others drive a storage machine with simulated
 * clicks and keys, read the recycler's tooltip, rejoin the integrated server, and run the reload
 * command. These tests check SnapshotCache, which receives the catalog the server sends.
 */
package hu.belnevik.lootbags;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import testing.Client;
import testing.Game;

@Tag("client")
class LootBagsClientTest {
    @Test
    void theFourScreensDrawTheirPanels() {
        LocalPlayer player = Client.player();
        // Pre-incremented in the loop, so the views get container ids 41 to 44.
        int id = 40;
        for (BagMenu.View view : BagMenu.View.values()) {
            BagMenu menu = BagMenu.client(++id, player.getInventory(), view);
            var type = LootBagsPort.MENU_TYPES.get(view).get();
            // orElseThrow fails the test for any view whose menu type has no registered screen
            // factory.
            var screen = (AbstractContainerScreen<?>) MenuScreens.getScreenFactory(type, Minecraft.getInstance(), id, Component.literal(view.name()))
                    .orElseThrow().create(menu, player.getInventory(), Component.literal(view.name()));
            // init sets the screen size before anything is drawn.
            screen.init(427, 240);
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
            screen.extractBackground(graphics, 0, 0, 0.0F);
            // The switch covers all four views, each mapped to its GUI texture name.
            String file = switch (view) { case BAG -> "lootbag_gui"; case OPENER -> "opener_gui"; case RECYCLER -> "recycler_gui"; case STORAGE -> "storage_gui"; };
            // The message lists every drawn line if no blit of the expected texture appears.
            assertTrue(graphics.drawn.stream().anyMatch(line -> line.startsWith("blit lootbags:textures/gui/" + file + ".png")), view + ": " + graphics.drawn);
            if (view == BagMenu.View.RECYCLER)
                assertTrue(graphics.drawn.stream().anyMatch(line -> line.endsWith(" Paused")), "a paused recycler says so");
        }
    }

    @Test
    void rightClickingAStorageMachineOpensItsScreenWhoseButtonCyclesTheBag() {
        LocalPlayer local = Client.player();
        ServerPlayer server = ClientHost.serverPlayer();
        Minecraft minecraft = Minecraft.getInstance();
        // Two blocks east of the server-side player.
        BlockPos pos = server.blockPosition().east(2);
        Game.level().setBlockAndUpdate(pos, LootBagsPort.STORAGE.get().defaultBlockState());
        MachineEntity machine = (MachineEntity) Game.level().getBlockEntity(pos);
        // Saved so the check after the button click can see that the selection changed.
        String selected = machine.selection().id();
        // Aims the client at the block's top face so the click below targets the machine.
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ClientHost.click(0, 0, 1, 0);
        // One client tick lets the opened menu reach the client and its screen appear.
        Client.tick(1);
        var screen = assertInstanceOf(LootBagsClient.StorageScreen.class, minecraft.gui.screen());
        // Matching container ids show that the client screen is bound to the menu the server
        // opened.
        assertEquals(server.containerMenu.containerId, local.containerMenu.containerId);
        // Opening the machine also posts its status text to chat.
        assertEquals(machine.status().getString(), minecraft.gui.chatListener().messages.getLast().getString());
        // The cycle button sits 62 and 52 pixels from the screen's top-left corner.
        ClientHost.click(screen.getGuiLeft() + 62, screen.getGuiTop() + 52, 0, 0);
        assertNotEquals(selected, machine.selection().id(), "the cycle button cycles the machine on the server");
        // GLFW key code 256 is Escape, sent as a press followed by a release.
        ClientHost.key(256, true);
        ClientHost.key(256, false);
        assertNull(minecraft.gui.screen());
        assertSame(server.inventoryMenu, server.containerMenu, "closing the screen closes the server's menu");
        // Clears the aimed hit and removes the block so later client tests start clean.
        minecraft.hitResult = null;
        Game.level().removeBlock(pos, false);
    }

    @Test
    void theRecyclerTooltipCarriesTheEconomyLines() {
        Client.player();
        List<Component> lines = Screen.getTooltipFromItem(Minecraft.getInstance(), new ItemStack(LootBagsPort.RECYCLER.get()));
        assertTrue(lines.stream().anyMatch(line -> line.getString().equals("Recycling values changed by the legacy mods")), lines.toString());
    }

    @Test
    void aLoginToTheIntegratedServerRebuildsTheCatalogAndTheClientHasItAtOnce() {
        Client.player();
        ClientHost.leave(Game.host());
        // After leaving, the client cache is back at revision 0, so any later revision must come
        // from the next login.
        assertEquals(0, SnapshotCache.revision);
        long generation = LootSnapshot.GENERATION.get();
        ClientHost.join(Game.host(), "Tester");
        assertSame(Game.server(), Minecraft.getInstance().getSingleplayerServer());
        // A join to a server that is not dedicated rebuilds the catalog exactly once: the
        // generation rises by 1.
        assertEquals(generation + 1, LootSnapshot.GENERATION.get(), "a server that is not dedicated rebuilds the catalog for a joining player");
        assertTrue(SnapshotCache.revision > 0, "the catalog sent at login reached the client");
    }

    @Test
    void aReloadSyncsTheCatalogToTheClientCache() {
        Client.player();
        // A positive command result means the reload ran.
        assertTrue(Game.command("lootbags reload") > 0);
        assertTrue(SnapshotCache.revision > 0, "the client cache published the catalog");
        // Equal hashes show the client cache holds the configuration the server is using now.
        assertEquals(NativeConfig.state().hash(), SnapshotCache.configuration.hash());
        assertFalse(SnapshotCache.rows.isEmpty());
    }
}
