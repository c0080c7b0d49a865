/*
 * A one-shot client self-test that must run on the client thread while connected to a world. It
 * checks the attribute bounds and policy channel negotiation, then opens real anvil and crafting
 * screens, drives their widgets and the player's recipe book, and records each result by name.
 * Whatever happens, the finally block puts back the player's previous menu and screen and writes a
 * JSON report under qa/.
 */
package hu.belnevik.legacypreservation.a.client;

import com.google.gson.GsonBuilder;

import hu.belnevik.legacypreservation.a.LegacyAttributeBounds;
import hu.belnevik.legacypreservation.a.LegacyTechnicalA;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.recipebook.CraftingRecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRecipeBookSettingsPacket;
import net.minecraft.stats.RecipeBookSettings;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public final class LegacyTechnicalAClientChecks {
    /**
     * Insertion order is kept so the report lists checks in the order they ran.
     */
    private final Map<String, Boolean> checks = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    /**
     * A false result and a thrown exception are both stored as false; only the error text differs,
     * either ": false" or the exception's toString.
     */
    private void check(String name, BooleanSupplier supplier) {
        try {
            boolean value = supplier.getAsBoolean();
            checks.put(name, value);
            if (!value) errors.add(name + ": false");
        } catch (Throwable error) {
            checks.put(name, false);
            errors.add(name + ": " + error);
        }
    }

    /**
     * A fresh instance per call keeps results from earlier runs out of this report.
     */
    public static void runClient(Minecraft minecraft) {
        new LegacyTechnicalAClientChecks().run(minecraft);
    }

    private void run(Minecraft minecraft) {
        // Captured before the try so the finally block can restore the screen even when the run
        // aborts early.
        Screen originalScreen = minecraft.gui.screen();
        AbstractContainerMenu originalMenu = minecraft.player == null ? null : minecraft.player.containerMenu;
        try {
            // This throw is caught below, so no checks are recorded and the report ends up with
            // passed set to false.
            if (!minecraft.isSameThread() || minecraft.player == null || minecraft.level == null || minecraft.getConnection() == null) {
                throw new IllegalStateException("Live client and client thread required");
            }
            check("client_original_attribute_bounds_match", () -> {
                List<Holder<Attribute>> attributes = LegacyAttributeBounds.originalAttributes();
                for (int index = 0; index < attributes.size(); index++) {
                    RangedAttribute attribute = (RangedAttribute) attributes.get(index).value();
                    var rule = LegacyAttributeBounds.RULES.get(index);
                    // Exact double comparison, since the bounds are expected to be the very values
                    // written from RULES. A failed cast instead throws, and check records that as
                    // false.
                    if (attribute.getMinValue() != rule.min() || attribute.getMaxValue() != rule.max()) return false;
                }
                return true;
            });
            check("native_policy_channel_negotiated_with_server", () ->
                    LegacyTechnicalA.POLICY_CHANNEL.isRemotePresent(minecraft.getConnection().getConnection()));

            // ContainerLevelAccess.NULL ties the menu to no block in the world, and the sword in
            // the input slot gives the rename box an item to work on.
            AnvilMenu anvilMenu = new AnvilMenu(124, minecraft.player.getInventory(), ContainerLevelAccess.NULL);
            anvilMenu.getSlot(0).set(new ItemStack(Items.IRON_SWORD));
            // The screen is built on the player's current menu; the original menu is put back in
            // the finally block.
            minecraft.player.containerMenu = anvilMenu;
            AnvilScreen anvilScreen = new AnvilScreen(anvilMenu, minecraft.player.getInventory(),
                    Component.literal("Legacy anvil QA"));
            minecraft.gui.setScreen(anvilScreen);
            // The first EditBox among the screen's children is taken to be the rename field; if
            // there is none, orElseThrow aborts the rest of the run.
            EditBox anvilBox = anvilScreen.children().stream()
                    .filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
            // Each "Á" is a single UTF-16 unit, so a fully accepted input has length 256, the same
            // as the limit.
            anvilBox.setValue("Á".repeat(LegacyTechnicalA.ANVIL_NAME_LIMIT));
            check("native_anvil_widget_accepts_256", () -> anvilBox.getValue().length() == LegacyTechnicalA.ANVIL_NAME_LIMIT);
            // One character over the limit; the next check passes only if the box cut the value
            // back to 256.
            anvilBox.setValue("x".repeat(LegacyTechnicalA.ANVIL_NAME_LIMIT + 1));
            check("native_anvil_widget_truncates_257", () -> anvilBox.getValue().length() == LegacyTechnicalA.ANVIL_NAME_LIMIT);
            // A resize rebuilds the screen's widgets, so the box is looked up again to confirm the
            // text carried over to the new widget.
            anvilScreen.resize(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
            EditBox resizedAnvilBox = anvilScreen.children().stream()
                    .filter(EditBox.class::isInstance).map(EditBox.class::cast).findFirst().orElseThrow();
            check("anvil_resize_keeps_256_character_input", () ->
                    resizedAnvilBox.getValue().length() == LegacyTechnicalA.ANVIL_NAME_LIMIT);

            CraftingMenu craftingMenu = new CraftingMenu(125, minecraft.player.getInventory());
            minecraft.player.containerMenu = craftingMenu;
            CraftingScreen craftingScreen = new CraftingScreen(craftingMenu, minecraft.player.getInventory(),
                    Component.literal("Legacy crafting QA"));
            minecraft.gui.setScreen(craftingScreen);
            // Any ImageButton on the screen counts as a recipe book button and fails this check.
            check("crafting_screen_has_no_recipe_book_button", () ->
                    craftingScreen.children().stream().noneMatch(ImageButton.class::isInstance));
            check("crafting_screen_has_no_recipe_book_input_widget", () ->
                    craftingScreen.children().stream().noneMatch(RecipeBookComponent.class::isInstance));
            // Built by hand rather than through the screen, so the toggle can be tried even though
            // the screen shows no book.
            CraftingRecipeBookComponent hiddenRecipeBook = new CraftingRecipeBookComponent(craftingMenu);
            hiddenRecipeBook.init(craftingScreen.width, craftingScreen.height, minecraft, false);
            hiddenRecipeBook.toggleVisibility();
            check("recipe_book_cannot_be_toggled_visible", () -> !hiddenRecipeBook.isVisible());
            // Turns open and filtering on, then expects both to read back false.
            ClientRecipeBook clientBook = minecraft.player.getRecipeBook();
            clientBook.setOpen(RecipeBookType.CRAFTING, true);
            clientBook.setFiltering(RecipeBookType.CRAFTING, true);
            check("client_book_settings_cannot_reenable_book", () ->
                    !clientBook.isOpen(RecipeBookType.CRAFTING) && !clientBook.isFiltering(RecipeBookType.CRAFTING));
            // Adds a highlight and rebuilds, then expects no collections and no highlight for id
            // 1.
            clientBook.addHighlight(new RecipeDisplayId(1));
            clientBook.rebuildCollections();
            check("client_collections_and_highlight_remain_empty", () ->
                    clientBook.getCollections().isEmpty() && !clientBook.willHighlight(new RecipeDisplayId(1)));
            RecipeBookSettings incomingSettings = new RecipeBookSettings();
            incomingSettings.setOpen(RecipeBookType.CRAFTING, true);
            // Sends a settings packet that asks for the crafting book to be open straight into the
            // client handler, as if it came from the server.
            minecraft.getConnection().handleRecipeBookSettings(new ClientboundRecipeBookSettingsPacket(incomingSettings));
            check("incoming_recipe_book_settings_packet_is_inert", () ->
                    !clientBook.isOpen(RecipeBookType.CRAFTING));
        } catch (Throwable error) {
            // Any failure here skips every later check, so only the checks reached before it
            // appear in the report.
            errors.add(error.toString());
            error.printStackTrace();
        } finally {
            // Restore the player's state and write the report whatever happened above.
            if (minecraft.player != null && originalMenu != null) minecraft.player.containerMenu = originalMenu;
            // Runs even when the original screen was null, which closes the test screens.
            minecraft.gui.setScreen(originalScreen);
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("checks", checks);
            report.put("errors", errors);
            // An empty check map counts as a failure, so a run that aborted before its first check
            // never reports passed.
            report.put("passed", !checks.isEmpty() && errors.isEmpty());
            // Both flags are always written as false.
            report.put("actual_server_attribute_packet_seen", false);
            report.put("full_legacy_bundles_ported", false);
            try {
                // The path is relative to the process working directory.
                Files.createDirectories(Path.of("qa"));
                Files.writeString(Path.of("qa/legacy-preservation-tech-a-client.json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(report));
            } catch (Exception error) {
                // Because this throw happens in finally, an I/O failure reaches the caller of
                // runClient even though the main try catches every other failure.
                throw new IllegalStateException(error);
            }
        }
    }
}
