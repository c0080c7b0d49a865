// Stand-in for the forgeweave tool mod's ToolAssemblyRecipes: how tools are assembled from parts.
package dev.torretec.forgeweave.menu;

import dev.torretec.forgeweave.item.ForgeweaveDataComponents;
import dev.torretec.forgeweave.item.ForgeweaveItems;
import dev.torretec.forgeweave.tool.ToolConstants;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ToolAssemblyRecipes {
    public record Entry(Supplier<Item> tool, int slotCount, ToolConstants constants) {}

    /** The mod's tool kinds: a broadsword (blade, guard, handle) and a helmet (plating, maille). */
    public static final List<Entry> ENTRIES = List.of(
            new Entry(ForgeweaveItems.TOOL_BROADSWORD, 3, new ToolConstants(ToolConstants.Category.MELEE)),
            new Entry(ForgeweaveItems.ARMOR_HELMET, 2, new ToolConstants(ToolConstants.Category.ARMOR)));

    /** The durability each part adds, by the material it is made of. */
    private static final Map<String, Integer> DURABILITY = Map.of("forgeweave:wood", 60, "forgeweave:stone", 130, "forgeweave:iron", 250);

    public static Optional<Entry> entryFor(ItemStack stack) {
        return ENTRIES.stream().filter(e -> stack.is(e.tool().get())).findFirst();
    }

    /** One known material per part slot; refused unless the count matches. The tool's durability is its parts' sum. */
    public static Optional<ItemStack> assemble(RegistryAccess registries, Entry entry, List<Identifier> materials) {
        if (materials.size() != entry.slotCount() || !materials.stream().allMatch(m -> DURABILITY.containsKey(m.toString()))) return Optional.empty();
        int durability = materials.stream().mapToInt(m -> DURABILITY.get(m.toString())).sum();
        ItemStack tool = new ItemStack(entry.tool().get());
        tool.set(ForgeweaveDataComponents.TOOL_STATS.get(), new ForgeweaveDataComponents.ToolStats(durability, 0F));
        tool.set(DataComponents.MAX_DAMAGE, durability);
        tool.set(DataComponents.DAMAGE, 0);
        return Optional.of(tool);
    }

    private ToolAssemblyRecipes() {}
}
