// Stand-in for the forgeweave tool mod's ForgeweaveModifiers: reads the modifiers component of a tool.
package dev.torretec.forgeweave.modifier;

import dev.torretec.forgeweave.api.combat.CombatSeam;
import dev.torretec.forgeweave.api.modifier.Modifier;
import dev.torretec.forgeweave.api.modifier.ModifierRegistry;
import dev.torretec.forgeweave.combat.LifestealOnHitSeam;
import dev.torretec.forgeweave.item.ForgeweaveDataComponents;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ForgeweaveModifiers {
    /** The modifiers the tool mod itself ships: soulbound, and necrotic (a tenth of the damage dealt heals the wielder, per level). */
    private static final Map<Identifier, Modifier> OWN = Map.of(
            Identifier.fromNamespaceAndPath("forgeweave", "soulbound"), new Modifier() {},
            Identifier.fromNamespaceAndPath("forgeweave", "necrotic"), new Modifier() {
                @Override public Optional<CombatSeam> combatSeam(int level) {
                    return level > 0 ? Optional.of(new LifestealOnHitSeam(0.1F * level)) : Optional.empty();
                }
            });

    public static Set<Identifier> ids() {
        return OWN.keySet();
    }

    /** The modifier under the id: the mod's own, else one another mod registered (null when neither). */
    public static Modifier modifier(Identifier id) {
        return OWN.containsKey(id) ? OWN.get(id) : ModifierRegistry.get(id);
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
            Modifier modifier = modifier(entry.id());
            if (modifier != null) chance = Math.max(chance, modifier.durabilityNegationChance(entry.level()));
        }
        return chance;
    }

    private ForgeweaveModifiers() {}
}
