// Stand-in for the forgeweave tool mod's ToolAssemblyRecipes: how tools are assembled from parts.
package dev.torretec.forgeweave.menu;

import dev.torretec.forgeweave.tool.ToolConstants;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ToolAssemblyRecipes {
    public record Entry(Supplier<Item> tool, int slotCount, ToolConstants constants) {}

    /** The tool mod is absent, so no tool kinds are known. */
    public static final List<Entry> ENTRIES = List.of();

    public static Optional<Entry> entryFor(ItemStack stack) {
        return ENTRIES.stream().filter(e -> stack.is(e.tool().get())).findFirst();
    }

    /** One material per part slot; refused unless the count matches. */
    public static Optional<ItemStack> assemble(RegistryAccess registries, Entry entry, List<Identifier> materials) {
        return materials.size() == entry.slotCount() ? Optional.of(new ItemStack(entry.tool().get())) : Optional.empty();
    }

    private ToolAssemblyRecipes() {}
}
