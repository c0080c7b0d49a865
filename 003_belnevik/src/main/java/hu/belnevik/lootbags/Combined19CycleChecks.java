/*
 * Checks two uncrafting paths through Twilight Forest's UncraftingMenu against RecycleEconomy
 * valuations. The free dirt-chest guide must uncraft into a single plain book worth nothing. A
 * diamond chest taken apart by the silver-to-diamond recipe must yield parts that two native
 * recipes craft back into one diamond chest, while diamonds carry zero credit. uncraft drives the
 * menu with a chosen recipe, and count totals outputs by item id.
 */
package hu.belnevik.lootbags;

import com.progwml6.ironchest.common.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

import twilightforest.inventory.UncraftingMenu;

final class Combined19CycleChecks {
    static void run(MinecraftServer s) {
        RuntimeChecks.check("combined19_native_free_written_guide_uncrafts_one_plain_book", () -> {
            List<ItemStack> outputs = uncraft(s, Util.createDirtGuideBook(), "twilightforest:uncrafting/written_book");
            // A total count of 1 means the plain book is the only thing returned.
            return count(outputs, "minecraft:book") == 1 && outputs.stream().mapToInt(ItemStack::getCount).sum() == 1
                    && RecycleEconomy.value(outputs.getFirst()) == 0 && RecycleEconomy.potentials.get("minecraft:book") == 0;
        });
        RuntimeChecks.check("combined19_native_alternate_chest_uncraft_trade_requires_zero_diamond_credit", () -> {
            List<ItemStack> outputs = uncraft(s, EconomyChecks.item("ironchest:diamond_chest"), "ironchest:chests/silver_diamond_chest");
            // Three diamonds, one silver chest and nine items in all leave five more items, which
            // are treated below as one further material.
            if (count(outputs, "minecraft:diamond") != 3 || count(outputs, "ironchest:silver_chest") != 1 || outputs.stream().mapToInt(ItemStack::getCount).sum() != 9) return false;
            ItemStack silver = outputs.stream().filter(x -> x.is(EconomyChecks.item("ironchest:silver_chest").getItem())).findFirst().orElseThrow();
            ItemStack gold = EconomyChecks.item("minecraft:gold_ingot");
            ItemStack glass = outputs.stream().filter(x -> !x.is(Items.DIAMOND) && !x.is(silver.getItem())).findFirst().orElseThrow().copyWithCount(1);
            // Row by row, the grid is gold, glass, gold / glass, silver chest, glass / gold,
            // glass, gold, which uses four gold and four glass.
            CraftingInput in = CraftingInput.of(3, 3, List.of(gold.copy(), glass.copy(), gold.copy(), glass.copy(), silver.copyWithCount(1), glass.copy(), gold.copy(), glass.copy(), gold.copy()));
            CraftingRecipe first = EconomyChecks.recipe(s, "ironchest:chests/silver_gold_chest");
            if (!first.matches(in, s.overworld())) return false;
            ItemStack goldChest = first.assemble(in);
            ItemStack diamond = outputs.stream().filter(x -> x.is(Items.DIAMOND)).findFirst().orElseThrow().copyWithCount(1);
            // Row by row, the grid is three glass / diamond, gold chest, diamond / three glass,
            // which spends two of the three recovered diamonds and six more glass.
            CraftingInput secondInput = CraftingInput.of(3, 3, List.of(glass.copy(), glass.copy(), glass.copy(), diamond.copy(), goldChest, diamond.copy(), glass.copy(), glass.copy(), glass.copy()));
            CraftingRecipe second = EconomyChecks.recipe(s, "ironchest:chests/gold_diamond_chest");
            if (!second.matches(secondInput, s.overworld())) return false;
            ItemStack closed = second.assemble(secondInput);
            // These figures follow from the two grids: 3 diamonds recovered minus 2 spent leaves
            // 1; 4 + 6 glass used minus 5 recovered is 5 net; 4 gold is spent.
            EconomyChecks.write("combined19-native-cycle", Map.of("native_uncraft_diamonds", 3, "diamond_spent_recrafting", 2, "net_diamond", 1, "gold_ingots_spent", 4, "glass_blocks_net_spent", 5, "original_diamond_chest_retained", closed.is(EconomyChecks.item("ironchest:diamond_chest").getItem()) && closed.getCount() == 1, "scope", "Direct QA menu recipe selection and native crafting; XP/menu transaction applied. Not a free material or TCP claim."));
            // The cycle must close on exactly one diamond chest, and diamonds must have neither
            // potential nor value.
            return closed.is(EconomyChecks.item("ironchest:diamond_chest").getItem()) && closed.getCount() == 1 && RecycleEconomy.potentials.get("minecraft:diamond") == 0 && RecycleEconomy.value(new ItemStack(Items.DIAMOND)) == 0;
        });
    }

    /**
     * Sums stack counts rather than entries, comparing ids through PackRecipeAudit.id.
     */
    static long count(List<ItemStack> xs, String id) { return xs.stream().filter(x -> PackRecipeAudit.id(x.getItem()).equals(id)).mapToLong(ItemStack::getCount).sum(); }

    // Drives the uncrafting menu with the given recipe selected and takes one result, collecting everything it yields.
    static List<ItemStack> uncraft(MinecraftServer s, ItemStack input, String id) {
        try {
            // An unknown recipe id throws from orElseThrow rather than returning an empty result.
            Recipe<?> target = s.getRecipeManager().getRecipes().stream().filter(h -> h.id().identifier().toString().equals(id)).findFirst().orElseThrow().value();
            // getRecipesFor is not public, so it is opened by reflection and invoked statically
            // with a null receiver.
            Method method = UncraftingMenu.class.getDeclaredMethod("getRecipesFor", ItemStack.class, Level.class); method.setAccessible(true);
            // The target is located by identity in the menu's list; if it is absent, the menu
            // would never offer it, so the check throws.
            Recipe<?>[] recipes = (Recipe<?>[]) method.invoke(null, input, s.overworld()); int chosen = -1; for (int i = 0; i < recipes.length; i++) if (recipes[i] == target) chosen = i; if (chosen < 0) throw new IllegalStateException("Native menu does not offer " + id);
            // The huge experience level keeps the menu's cost from blocking the take. The cycle
            // index must be set before slotsChanged so the menu selects that recipe, and the
            // stored ghost recipe confirms it did.
            Player player = EconomyChecks.player(s); player.experienceLevel = 10000; UncraftingMenu menu = new UncraftingMenu(1950, player.getInventory(), s.overworld(), ContainerLevelAccess.NULL); menu.unrecipeInCycle = chosen; menu.tinkerInput.setItem(0, input.copy()); menu.slotsChanged(menu.tinkerInput); if (menu.storedGhostRecipe != target) throw new IllegalStateException("Native menu selected different recipe");
            ArrayList<ItemStack> result = new ArrayList<>();
            // Takes one item from the first of slots 2 to 10 that holds something pickable, and
            // runs onTake so the menu applies its transaction. It then drains up to 64 from each
            // of the nine assembly positions into the result and stops after that slot.
            for (int i = 2; i < 11; i++) { Slot slot = menu.slots.get(i); if (!slot.hasItem() || !slot.mayPickup(player)) continue; ItemStack taken = slot.remove(1); slot.onTake(player, taken); result.add(taken.copy()); for (int k = 0; k < 9; k++) { ItemStack rest = menu.assemblyMatrix.removeItem(k, 64); if (!rest.isEmpty()) result.add(rest.copy()); } break; }
            // An empty result or a leftover input means the menu did not perform exactly one
            // uncraft.
            if (result.isEmpty() || !menu.tinkerInput.isEmpty()) throw new IllegalStateException("Native uncraft did not consume exactly one input");
            return result;
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /**
     * Only static helpers are offered, so instances are blocked.
     */
    private Combined19CycleChecks() {}
}
