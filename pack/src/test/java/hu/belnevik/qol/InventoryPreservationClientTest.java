/*
 * Tests the client-side inventory sorting, hotbar refill, settings recovery and recipe switching
 * by simulating key presses, mouse clicks and client ticks on the shared client player. Most tests
 * call emptied first so that they start from known slot contents. Settings files live in
 * LegacyClient.DIRECTORY and persist between tests, and the active ruleset can be switched by one
 * test and checked by another. The recipe test changes the server's recipe manager and a
 * server-side menu alongside the client screen.
 */
package hu.belnevik.qol;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;
import hu.belnevik.qol.inventory.client.LegacyClient;
import hu.belnevik.qol.inventory.client.LegacyConfigScreen;
import hu.belnevik.qol.inventory.core.InvTweaksConfigSortingRule;
import hu.belnevik.qol.recipes.RecipeChoices;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import testing.Client;
import testing.Game;

@Tag("client")
class InventoryPreservationClientTest {
    /**
     * Raw key code that triggers sorting. Pressed together with a second key, it switches the
     * ruleset instead.
     */
    private static final int SORT_KEY = 21;

    private static Inventory emptied() {
        Inventory inventory = Client.player().getInventory();
        inventory.clearContent();
        return inventory;
    }

    /**
     * Presses every key, then ticks once so the client sees them held together. It releases them
     * and ticks again so the release is handled before the test checks any state.
     */
    private static void press(int... keys) {
        for (int key : keys) InputConstants.press(key);
        Client.tick(1);
        for (int key : keys) InputConstants.release(key);
        Client.tick(1);
    }

    @Test
    void theSortKeyArrangesTheInventoryByTheRulesAndTheTree() throws Exception {
        Inventory inventory = emptied();
        inventory.setSelectedSlot(4);
        inventory.setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        inventory.setItem(10, new ItemStack(Items.DIAMOND_PICKAXE));
        inventory.setItem(20, new ItemStack(Items.BREAD, 3));
        inventory.setItem(30, new ItemStack(Items.TORCH, 16));
        inventory.setItem(31, new ItemStack(Items.COBBLESTONE, 10));
        Client.tick(1);
        // The settings were copied from the bundled defaults.
        assertTrue(Files.exists(LegacyClient.DIRECTORY.resolve("InvTweaksTree.txt")));
        press(SORT_KEY);
        assertTrue(inventory.getItem(1).is(Items.DIAMOND_PICKAXE), "D2 pickaxes");
        assertTrue(inventory.getItem(7).is(Items.TORCH), "D8 torch");
        assertTrue(inventory.getItem(8).is(Items.BREAD), "D9 food");
        assertTrue(inventory.getItem(9).is(Items.COBBLESTONE), "A1-C9 blocks");
        // The stacks of 20 and 10 cobblestone from slots 0 and 31 merge into one stack of 30 in
        // slot 9.
        assertEquals(30, inventory.getItem(9).getCount(), "the two cobblestone stacks merged");
        assertTrue(inventory.getItem(0).isEmpty() && inventory.getItem(31).isEmpty());
    }

    @Test
    void aMiddleClickInTheInventoryScreenSortsAndTheInvButtonOpensTheSettings() {
        Inventory inventory = emptied();
        inventory.setItem(10, new ItemStack(Items.DIAMOND_PICKAXE));
        inventory.setItem(30, new ItemStack(Items.TORCH, 16));
        LocalPlayer player = Client.player();
        InventoryScreen screen = new InventoryScreen(player);
        Minecraft.getInstance().gui.setScreen(screen);
        Slot slot = player.inventoryMenu.getSlot(20);
        // Button 2 is a middle click, aimed one pixel inside slot 20 relative to the screen's
        // top-left corner.
        ClientHost.click(screen.getGuiLeft() + slot.x + 1, screen.getGuiTop() + slot.y + 1, 2, 0);
        assertTrue(inventory.getItem(1).is(Items.DIAMOND_PICKAXE), "D2 pickaxes");
        assertTrue(inventory.getItem(7).is(Items.TORCH), "D8 torch");
        // A left click at screen point (10, 10) is expected to open the settings screen.
        ClientHost.click(10, 10, 0, 0);
        assertInstanceOf(LegacyConfigScreen.class, Minecraft.getInstance().gui.screen());
        // Clears the screen so later tests do not start with a screen open.
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Test
    void theSwitchKeyInTheCraftingScreenStepsToTheOtherRecipe() {
        // Both 1 by 1 recipes take a single stick, so the same grid matches two outputs, torch and
        // cobblestone.
        var torch = new RecipeHolder<CraftingRecipe>(ResourceKey.create(Registries.RECIPE, Identifier.parse("alpha:stick_torch")),
                new ShapedRecipe(1, 1, List.of(Optional.of(Ingredient.of(Items.STICK))), new ItemStack(Items.TORCH)));
        var cobble = new RecipeHolder<CraftingRecipe>(ResourceKey.create(Registries.RECIPE, Identifier.parse("beta:stick_cobble")),
                new ShapedRecipe(1, 1, List.of(Optional.of(Ingredient.of(Items.STICK))), new ItemStack(Items.COBBLESTONE)));
        Game.server().getRecipeManager().add(torch);
        Game.server().getRecipeManager().add(cobble);
        LocalPlayer player = Client.player();
        ServerPlayer server = ClientHost.serverPlayer();
        // The server-side menu mirrors the client menu with a stick in grid slot 1, because the
        // result is checked on the server side.
        CraftingMenu served = new CraftingMenu(7, server.getInventory(), ContainerLevelAccess.create(Game.level(), BlockPos.ZERO));
        server.containerMenu = served;
        served.getSlot(1).set(new ItemStack(Items.STICK));
        CraftingMenu menu = new CraftingMenu(7, player.getInventory());
        menu.getSlot(1).set(new ItemStack(Items.STICK));
        Minecraft.getInstance().gui.setScreen(new CraftingScreen(menu, player.getInventory(), Component.empty()));
        assertTrue(served.getSlot(0).getItem().is(Items.TORCH));
        // Pressing and releasing key code 87 must step the served result from torch to
        // cobblestone.
        ClientHost.key(87, true);
        ClientHost.key(87, false);
        assertTrue(served.getSlot(0).getItem().is(Items.COBBLESTONE));
        Minecraft.getInstance().gui.setScreen(null);
        server.closeContainer();
        Game.server().getRecipeManager().remove(torch.id());
        Game.server().getRecipeManager().remove(cobble.id());
    }

    @Test
    void theSortKeyWithADigitSwitchesTheRuleset() {
        Client.tick(1);
        // The sort key together with key code 31 switches to the Mining ruleset and shows its name
        // as an overlay message. With code 30 it switches back to Default.
        press(SORT_KEY, 31);
        LocalPlayer player = Client.player();
        assertEquals("Mining", LegacyClient.config().getCurrentRulesetName());
        assertEquals("Mining", player.overlayMessages.getLast().getString());
        press(SORT_KEY, 30);
        assertEquals("Default", LegacyClient.config().getCurrentRulesetName());
    }

    @Test
    void anEmptiedHotbarSlotIsRefilledFromTheInventory() {
        Inventory inventory = emptied();
        inventory.setSelectedSlot(0);
        inventory.setItem(0, new ItemStack(Items.COBBLESTONE, 1));
        inventory.setItem(15, new ItemStack(Items.COBBLESTONE, 32));
        // Ticks before and after slot 0 is emptied, so the client sees the selected slot go from
        // cobblestone to empty.
        Client.tick(2);
        inventory.setItem(0, ItemStack.EMPTY);
        Client.tick(1);
        // All 32 cobblestone move from slot 15 into slot 0.
        assertEquals(32, inventory.getItem(0).getCount());
        assertTrue(inventory.getItem(15).isEmpty());
    }

    @Test
    void aBrokenSettingsFileIsRestoredFromTheLastGoodCopy() throws Exception {
        Client.tick(1);
        Path settings = LegacyClient.DIRECTORY.resolve("InvTweaks.cfg");
        // Writes a value that cannot be read as a number.
        Files.writeString(settings, "autoRefillDamageThreshhold=many\n");
        // Sets the modification time 60 seconds ahead, so the next tick sees the file as changed.
        Files.setLastModifiedTime(settings, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
        Client.tick(1);
        // The broken value is replaced from the last good copy, which holds 5.
        assertTrue(Files.readString(settings).contains("autoRefillDamageThreshhold=5"));
        assertTrue(Client.player().overlayMessages.getLast().getString().startsWith("Inventory settings recovered"));
        try (Stream<Path> backups = Files.list(LegacyClient.DIRECTORY)) {
            // The broken file is kept inside a directory whose name starts with "invalid-".
            assertTrue(backups.filter(dir -> dir.getFileName().toString().startsWith("invalid-"))
                    .anyMatch(dir -> Files.exists(dir.resolve("InvTweaks.cfg"))));
        }
    }

    @Test
    void aFailedSnapshotAfterAGoodLoadLeavesTheSettingsAsTheyAre() throws Exception {
        Path root = Files.createTempDirectory("qol-recovery");
        Files.writeString(root.resolve("InvTweaks.cfg"), "enableAutoRefill=false\n");
        // A file where the last-good folder belongs makes the snapshot fail.
        Files.writeString(root.resolve("last-good"), "not a folder");
        // The loader succeeds, but the snapshot fails with an IOException. The file on disk must
        // still hold its earlier text.
        assertThrows(java.io.IOException.class, () -> hu.belnevik.qol.inventory.core.ConfigRecovery.load(root,
                () -> "loaded", java.util.Map.of("InvTweaks.cfg", "enableAutoRefill=true\n".getBytes())));
        assertEquals("enableAutoRefill=false\n", Files.readString(root.resolve("InvTweaks.cfg")));
    }

    @Test
    void slotConstraintsExpandToInventoryIndices() {
        // D1 to D3 expand to indices 27, 28 and 29. A bare column "1" gives one slot per row, 9
        // apart: 0, 9, 18, 27.
        assertArrayEquals(new int[] {27, 28, 29}, InvTweaksConfigSortingRule.slots("D1-D3"));
        assertArrayEquals(new int[] {0, 9, 18, 27}, InvTweaksConfigSortingRule.slots("1"));
        // With the vr suffix, A1 to B2 come out in the order 10, 1, 9, 0. A row outside the grid,
        // such as E, is rejected.
        assertArrayEquals(new int[] {10, 1, 9, 0}, InvTweaksConfigSortingRule.slots("A1-B2vr"));
        assertThrows(IllegalArgumentException.class, () -> InvTweaksConfigSortingRule.slots("E1"));
    }

    @Test
    void recipeSettingsAreSeededFromTheOriginalConfigAndDiagnosticsReachTheServer() throws Exception {
        Client.player();
        // Furnace tracking and a horizontal offset of 4 must come from the seeded settings, and
        // the TOML file must contain the Horizontal Offset key.
        assertTrue(RecipeChoices.settings.furnaceTracking());
        assertEquals(4, RecipeChoices.settings.offsetX());
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("recipehandler-common.toml")).contains("Horizontal Offset"));
        // The command's result must reach the client's chat as a line ending in " furnace recipes
        // changed since start".
        ClientHost.command("recipes furnace");
        assertTrue(Minecraft.getInstance().gui.chatListener().messages.stream()
                .anyMatch(line -> line.getString().endsWith(" furnace recipes changed since start")));
    }
}
