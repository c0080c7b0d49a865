// Stand-in for the forgeweave tool mod's DryingRecipe: an item dried on the rack for a time into a result.
package dev.torretec.forgeweave.drying;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record DryingRecipe(Ingredient input, ItemStack result, int time, boolean requiresLeather, int priority) {
    public static final ResourceKey<Registry<Entry>> REGISTRY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forgeweave", "drying"));

    /** A recipe under its id, and whether it is switched on. */
    public record Entry(Identifier id, DryingRecipe recipe, boolean enabled) {}

    /** The enabled recipes. */
    public static List<Entry> entries(RegistryAccess access) { return entries(access, false); }

    public static List<Entry> entries(RegistryAccess access, boolean includeDisabled) {
        return access.lookup(REGISTRY).map(registry -> registry.stream().filter(entry -> includeDisabled || entry.enabled()).toList()).orElse(List.of());
    }
}
