/*
 * Exercises the recipe-conflict handler on a running test server. Each test adds recipes to the
 * server's recipe manager and joins a player whose connection advertises the handler's channel. It
 * then delivers packets through YarcfNetwork.CHANNEL as if that client had sent them, and reads
 * back the newest packet of a given class that the server wrote to the player's connection. The
 * first test covers the crafting catalogue, selections and the chat commands; the other two cover
 * the furnace diagnostic count. Every test ends by removing its player and the recipes it added.
 */
package hu.belnevik.qol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;

import hu.belnevik.qol.recipes.RecipeChoices;
import hu.belnevik.qol.recipes.YarcfNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import org.junit.jupiter.api.Test;
import testing.Game;

class RecipeHandlerTest {
    /**
     * Builds a key in the recipe registry from a namespaced string such as "alpha:stick_torch".
     */
    private static ResourceKey<Recipe<?>> id(String name) {
        return ResourceKey.create(Registries.RECIPE, Identifier.parse(name));
    }

    /**
     * A 1x1 shaped recipe whose only ingredient is a stick, so two of these with different results
     * both match the same grid holding a single stick.
     */
    private static RecipeHolder<CraftingRecipe> stickTo(String name, ItemStack result) {
        return new RecipeHolder<>(id(name), new ShapedRecipe(1, 1, List.of(Optional.of(Ingredient.of(Items.STICK))), result));
    }

    /**
     * Walks the connection's sent packets from newest to oldest and returns the first instance of
     * type, so a test sees the latest reply even when older ones of the same class are still in
     * the list; when none matches, the test fails, and fail's generic return type lets the method
     * return its result.
     */
    private static <T> T last(Connection connection, Class<T> type) {
        for (int i = connection.sent.size() - 1; i >= 0; i--)
            if (type.isInstance(connection.sent.get(i))) return type.cast(connection.sent.get(i));
        return fail("nothing of " + type.getSimpleName() + " was sent");
    }

    /** A player whose client has the recipe handler's channel (and no other optional one). */
    private static ServerPlayer modded(String name) {
        ServerPlayer player = Game.join(name);
        // Only "recipemod:key" answers true, so the server sees the handler's channel on this
        // client and no other optional channel.
        player.connection.getConnection().remoteChannels = channel -> channel.equals("recipemod:key");
        return player;
    }

    @Test
    void bothRecipesForOneGridAreCataloguedAndASelectionPicksTheOutput() {
        var torch = stickTo("alpha:stick_torch", new ItemStack(Items.TORCH, 2));
        var cobble = stickTo("beta:stick_cobble", new ItemStack(Items.COBBLESTONE));
        Game.server().getRecipeManager().add(torch);
        Game.server().getRecipeManager().add(cobble);
        ServerPlayer player = modded("Crafter");
        Connection connection = player.connection.getConnection();
        // Container id 7 is the id that the Request and Selection packets below carry.
        CraftingMenu menu = new CraftingMenu(7, player.getInventory(), ContainerLevelAccess.create(Game.level(), BlockPos.ZERO));
        player.containerMenu = menu;
        // Slot 0 is the result and slot 1 the first grid slot, so placing a stick fills the result
        // with the recipe the game picks on its own, here the torch added first.
        menu.getSlot(1).set(new ItemStack(Items.STICK));
        assertTrue(menu.getSlot(0).getItem().is(Items.TORCH), "the game picks the first matching recipe");

        // Asking for menu 7's choices makes the server send a Catalogue, whose choices list the
        // torch before the cobblestone, in the order the recipes were added.
        YarcfNetwork.CHANNEL.deliverToServer(new YarcfNetwork.Request(7), player);
        RecipeChoices.Catalogue catalogue = last(connection, RecipeChoices.Catalogue.class);
        assertEquals(List.of(torch.id(), cobble.id()), catalogue.choices().stream().map(RecipeChoices.Choice::id).toList());

        // A stale revision or an output the server would not make is refused.
        YarcfNetwork.CHANNEL.deliverToServer(new YarcfNetwork.Selection(7, catalogue.revision() + 1, 0, 1, new ItemStack(Items.COBBLESTONE), false), player);
        // Same revision and numbers as the accepted selection below, but the expected output is
        // two torches rather than cobblestone, so this is the refused-output case.
        YarcfNetwork.CHANNEL.deliverToServer(new YarcfNetwork.Selection(7, catalogue.revision(), 0, 1, new ItemStack(Items.TORCH, 2), false), player);
        // Neither refused selection changes the game's own pick.
        assertTrue(menu.getSlot(0).getItem().is(Items.TORCH));

        // Current revision together with the output the server would make: the result switches to
        // cobblestone, and the next Catalogue reports acknowledged.
        YarcfNetwork.CHANNEL.deliverToServer(new YarcfNetwork.Selection(7, catalogue.revision(), 0, 1, new ItemStack(Items.COBBLESTONE), false), player);
        assertTrue(menu.getSlot(0).getItem().is(Items.COBBLESTONE));
        assertTrue(last(connection, RecipeChoices.Catalogue.class).acknowledged());

        // The conflicts command returns 2 for this setup, and one of its chat lines shows the pair
        // as "first <-> second", with the ids in the order they were added.
        assertEquals(2, Game.command(player, "recipes conflicts"));
        assertTrue(player.receivedMessages().stream().map(Component::getString)
                .anyMatch(line -> line.equals("alpha:stick_torch <-> beta:stick_cobble")));
        // A near-miss id gets the closest known recipe id suggested at the end of the last chat
        // line.
        Game.command(player, "recipes alpha:stick_torc");
        assertTrue(player.receivedMessages().getLast().getString().endsWith("did you mean alpha:stick_torch?"));

        // Cleanup: the menu is closed before the player leaves, then both recipes are removed.
        player.closeContainer();
        Game.leave(player);
        Game.server().getRecipeManager().remove(torch.id());
        Game.server().getRecipeManager().remove(cobble.id());
    }

    @Test
    void aFurnaceCheckBeforeAnyChangeStillCountsALaterChange() {
        var smelt = id("gamma:stick_charcoal");
        Game.server().getRecipeManager().add(new RecipeHolder<>(smelt, new SmeltingRecipe(Ingredient.of(Items.STICK), new ItemStack(Items.TORCH))));
        ServerPlayer player = modded("Stoker");
        // The furnace diagnostic is requested with tracking true; the count is the first argument
        // of the reply's first line, compared as a string.
        YarcfNetwork.CHANNEL.deliverToServer(new YarcfNetwork.DiagnosticRequest("furnace", true), player);
        assertEquals("0", ((MutableComponent) last(player.connection.getConnection(), YarcfNetwork.DiagnosticReply.class).lines().getFirst()).getArgs()[0]);
        // Adding under the same key with a different result is the change being counted, so 0
        // becomes 1 even though a check was already made before it.
        Game.server().getRecipeManager().add(new RecipeHolder<>(smelt, new SmeltingRecipe(Ingredient.of(Items.STICK), new ItemStack(Items.COBBLESTONE))));
        YarcfNetwork.CHANNEL.deliverToServer(new YarcfNetwork.DiagnosticRequest("furnace", true), player);
        assertEquals("1", ((MutableComponent) last(player.connection.getConnection(), YarcfNetwork.DiagnosticReply.class).lines().getFirst()).getArgs()[0]);

        Game.leave(player);
        Game.server().getRecipeManager().remove(smelt);
    }

    @Test
    void furnaceRecipesChangedSinceLoginAreCountedForThePlayer() {
        var smelt = id("gamma:stick_smelting");
        Game.server().getRecipeManager().add(new RecipeHolder<>(smelt, new SmeltingRecipe(Ingredient.of(Items.STICK), new ItemStack(Items.TORCH))));
        ServerPlayer player = modded("Smelter");
        // Replacing the result after the player joined is the change counted since login.
        Game.server().getRecipeManager().add(new RecipeHolder<>(smelt, new SmeltingRecipe(Ingredient.of(Items.STICK), new ItemStack(Items.COBBLESTONE))));

        YarcfNetwork.CHANNEL.deliverToServer(new YarcfNetwork.DiagnosticRequest("furnace", true), player);
        MutableComponent line = (MutableComponent) last(player.connection.getConnection(), YarcfNetwork.DiagnosticReply.class).lines().getFirst();
        // The reply line is a translatable component keyed commands.recipes.furnace, whose first
        // argument holds the count.
        assertEquals("commands.recipes.furnace", line.getKey());
        assertEquals("1", line.getArgs()[0]);
        // With tracking off on the player's client, or on the server (the default), nothing is counted.
        YarcfNetwork.CHANNEL.deliverToServer(new YarcfNetwork.DiagnosticRequest("furnace", false), player);
        // The same request with the tracking flag false reports 0, although one change happened.
        assertEquals("0", ((MutableComponent) last(player.connection.getConnection(), YarcfNetwork.DiagnosticReply.class).lines().getFirst()).getArgs()[0]);
        // The command's reply is read from the last chat message the player received, with its
        // argument converted by toString before comparing.
        Game.command(player, "recipes furnace");
        assertEquals("0", ((MutableComponent) player.receivedMessages().getLast()).getArgs()[0].toString());
        // Run with no player as the source, the bare recipes command returns 2.
        assertEquals(2, Game.command("recipes"));

        Game.leave(player);
        Game.server().getRecipeManager().remove(smelt);
    }
}
