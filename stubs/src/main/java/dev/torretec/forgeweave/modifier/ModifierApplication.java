// Stand-in for the forgeweave tool mod's ModifierApplication: applies a modifier recipe to a tool.
package dev.torretec.forgeweave.modifier;

import dev.torretec.forgeweave.api.modifier.Modifier;
import dev.torretec.forgeweave.item.ArmorPieceItem;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public final class ModifierApplication {
    public record Outcome(ItemStack output) {}

    /** The stand-in loads no modifier recipes, so nothing resolves. */
    public static Optional<Outcome> resolve(RegistryAccess registries, ItemStack tool, List<ItemStack> reagents) {
        return Optional.empty();
    }

    /** Armor-only modifiers fit armor pieces only. */
    public static boolean acceptsToolShape(HolderLookup.Provider registries, Modifier modifier, ItemStack tool) {
        return !modifier.armorOnly() || tool.getItem() instanceof ArmorPieceItem;
    }

    private ModifierApplication() {}
}
