// Stand-in for the forgeweave tool mod's ModifierApplication: applies a modifier recipe to a tool.
package dev.torretec.forgeweave.modifier;

import dev.torretec.forgeweave.api.modifier.Modifier;
import dev.torretec.forgeweave.item.ArmorPieceItem;
import dev.torretec.forgeweave.item.ForgeweaveDataComponents;
import dev.torretec.forgeweave.item.ToolItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public final class ModifierApplication {
    /** The modified tool (EMPTY when the tool can't take the modifier) and the reagents the recipe uses up. */
    public record Outcome(ItemStack output, List<ItemStack> cost) {}

    /**
     * The first modifier recipe the reagents make (each input present in at least its count, no other
     * reagent), applied one level up on a copy of a forgeweave tool or armor piece. Empty when no recipe
     * matches; an EMPTY output when the tool's shape refuses the modifier or it is at the recipe's maximum level.
     */
    public static Optional<Outcome> resolve(RegistryAccess registries, ItemStack tool, List<ItemStack> reagents) {
        if (!(tool.getItem() instanceof ToolItem || tool.getItem() instanceof ArmorPieceItem)) return Optional.empty();
        return registries.lookupOrThrow(ModifierRecipe.REGISTRY).stream().filter(recipe -> matches(recipe, reagents)).findFirst().map(recipe -> {
            Modifier modifier = ForgeweaveModifiers.modifier(recipe.modifier());
            ModifierEntry old = ForgeweaveModifiers.entry(tool, recipe.modifier());
            ModifierEntry raised = new ModifierEntry(recipe.modifier(), old == null ? 1 : old.level() + 1);
            if (modifier == null || raised.level() > recipe.maxLevel() || !acceptsToolShape(registries, modifier, tool)) return new Outcome(ItemStack.EMPTY, recipe.inputs());
            List<ModifierEntry> entries = new ArrayList<>(ForgeweaveModifiers.entries(tool));
            if (old == null) entries.add(raised); else entries.set(entries.indexOf(old), raised);
            ItemStack output = tool.copyWithCount(1);
            output.set(ForgeweaveDataComponents.MODIFIERS.get(), List.copyOf(entries));
            return new Outcome(output, recipe.inputs());
        });
    }

    private static boolean matches(ModifierRecipe recipe, List<ItemStack> reagents) {
        return reagents.stream().allMatch(reagent -> reagent.isEmpty() || recipe.inputs().stream().anyMatch(input -> ItemStack.isSameItem(input, reagent)))
                && recipe.inputs().stream().allMatch(input -> reagents.stream().filter(reagent -> ItemStack.isSameItem(reagent, input)).mapToInt(ItemStack::getCount).sum() >= input.getCount());
    }

    /** Armor-only modifiers fit armor pieces only. */
    public static boolean acceptsToolShape(HolderLookup.Provider registries, Modifier modifier, ItemStack tool) {
        return !modifier.armorOnly() || tool.getItem() instanceof ArmorPieceItem;
    }

    private ModifierApplication() {}
}
