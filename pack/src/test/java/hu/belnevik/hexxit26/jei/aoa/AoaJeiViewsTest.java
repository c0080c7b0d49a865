/*
 * Checks that the aoa3 JEI plugins work by calling them directly with recording stubs in place of
 * a JEI runtime. The catalyst stub records each registered recipe type in stations. The recipe
 * stub stores a copy of each recipe list under its type. Both info methods append their item or
 * stack to information. The single test first confirms JEI is not loaded and both plugin classes
 * carry @JeiPlugin. It then runs the machine plugin and the portal plugin in turn, catalysts
 * before recipes, and inspects what the stubs collected.
 */
package hu.belnevik.hexxit26.jei.aoa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import hu.belnevik.hexxit26.jei.aoaportal.AoaNetherPortalJei;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import testing.Client;

/** The JEI views of aoa3 (infusion, machines, nether portal): nothing runs them while JEI is absent; a JEI runtime gets their recipes. */
@Tag("client")
class AoaJeiViewsTest {
    /**
     * Gets one entry per addCraftingStation call, so a type registered twice appears twice; the
     * checks below only test containment.
     */
    private final List<IRecipeType<?>> stations = new ArrayList<>();
    /**
     * Keyed by recipe type in insertion order; a second addRecipes for the same type replaces the
     * earlier list, so size() counts distinct types.
     */
    private final Map<IRecipeType<?>, List<?>> recipes = new LinkedHashMap<>();
    private final List<Object> information = new ArrayList<>();

    /**
     * Both overloads record only the type and ignore the items, so the test cannot tell which
     * catalyst items were given.
     */
    private final IRecipeCatalystRegistration catalysts = new IRecipeCatalystRegistration() {
        @Override public void addCraftingStation(IRecipeType<?> type, ItemLike... items) { stations.add(type); }
        @Override public void addCraftingStation(IRecipeType<?> type, ItemStack... items) { stations.add(type); }
    };

    private final IRecipeRegistration registration = new IRecipeRegistration() {
        // List.copyOf freezes the list as registered and throws if the list or any element is
        // null, so a plugin that passes nulls fails here.
        @Override public <T> void addRecipes(IRecipeType<T> type, List<? extends T> list) { recipes.put(type, List.copyOf(list)); }
        @Override public void addIngredientInfo(ItemLike item, Component... description) { information.add(item); }
        @Override public void addItemStackInfo(ItemStack stack, Component... description) { information.add(stack); }
        // Hands out a new manager on each call, and createTypedIngredient always answers empty, so
        // plugin code that builds typed ingredients gets none back.
        @Override public IIngredientManager getIngredientManager() {
            return new IIngredientManager() {
                @Override public <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> type, V ingredient, boolean normalize) { return Optional.empty(); }
                @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {}
            };
        }
    };

    @Test
    void withoutJeiTheViewsAreIdleAndAJeiRuntimeGetsTheirRecipes() {
        // Called for its effect before any plugin code runs; the returned player is not used.
        Client.player();
        // With JEI absent, only the annotations checked next would let JEI find these classes, and
        // nothing else invokes them.
        assertFalse(ModList.isLoaded("jei"), "JEI is not part of the pack");
        assertTrue(AoaMachineJeiPlugin.class.isAnnotationPresent(JeiPlugin.class));
        assertTrue(AoaNetherPortalJei.class.isAnnotationPresent(JeiPlugin.class));

        AoaMachineJeiPlugin machines = new AoaMachineJeiPlugin();
        machines.registerRecipeCatalysts(catalysts);
        machines.registerRecipes(registration);
        // containsAll tolerates extra or repeated station types; it only requires these three to
        // be present.
        assertTrue(stations.containsAll(List.of(AoaInfusionCategory.TYPE, AoaUtilityCategory.type(AoaMachineDisplays.Machine.STONES),
                AoaUtilityCategory.type(AoaMachineDisplays.Machine.CREATION))));
        // The infusion view reads the recipes JEI synced to the client: none without JEI.
        assertEquals(List.of(), recipes.get(AoaInfusionCategory.TYPE));
        // Unlike the infusion view, the stones and creation forge views produce recipes without
        // any synced JEI data.
        assertFalse(recipes.get(AoaUtilityCategory.type(AoaMachineDisplays.Machine.STONES)).isEmpty(), "infusion stones view");
        assertFalse(recipes.get(AoaUtilityCategory.type(AoaMachineDisplays.Machine.CREATION)).isEmpty(), "creation forge view");

        // Cleared so the size check below sees only the portal plugin's types; information is not
        // cleared, so its count of two covers both plugins.
        recipes.clear();
        AoaNetherPortalJei portal = new AoaNetherPortalJei();
        portal.registerRecipeCatalysts(catalysts);
        portal.registerRecipes(registration);
        // Counts distinct recipe types, because the map keeps only the last list per type.
        assertEquals(2, recipes.size(), "frame plan and realmstone pages");
        assertEquals(2, information.size(), "worn book and blank realmstone notes");
    }
}
