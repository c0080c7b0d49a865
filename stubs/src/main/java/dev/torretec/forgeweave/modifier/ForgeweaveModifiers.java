// Stand-in for the forgeweave tool mod's ForgeweaveModifiers: reads the modifiers component of a tool.
package dev.torretec.forgeweave.modifier;

import dev.torretec.forgeweave.api.modifier.Modifier;
import dev.torretec.forgeweave.api.modifier.ModifierRegistry;
import dev.torretec.forgeweave.item.ForgeweaveDataComponents;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ForgeweaveModifiers {
    /** The modifiers the tool mod itself ships. */
    public static Set<Identifier> ids() {
        return Set.of(Identifier.fromNamespaceAndPath("forgeweave", "soulbound"));
    }

    public static List<ModifierEntry> entries(ItemStack stack) {
        return stack.getOrDefault(ForgeweaveDataComponents.MODIFIERS.get(), List.of());
    }

    public static ModifierEntry entry(ItemStack stack, Identifier id) {
        for (ModifierEntry entry : entries(stack)) if (entry.id().equals(id)) return entry;
        return null;
    }

    public static int occupiedSlots(ItemStack stack) {
        return entries(stack).size();
    }

    /** The best chance among the tool's modifiers that a point of wear is ignored. */
    public static float durabilityNegationChance(ItemStack stack) {
        float chance = 0F;
        for (ModifierEntry entry : entries(stack)) {
            Modifier modifier = ModifierRegistry.get(entry.id());
            if (modifier != null) chance = Math.max(chance, modifier.durabilityNegationChance(entry.level()));
        }
        return chance;
    }

    private ForgeweaveModifiers() {}
}
