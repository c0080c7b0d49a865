/*
 * Holds one ritual's requirements and checks an attempt against them, validating fields on
 * construction. match rejects on tier, dimension and altar item, then returns the slot mapping
 * from NativeRitualIngredients.assignment.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record NativeRitualSpec(
        Identifier id,
        int bookType,
        Optional<ResourceKey<Level>> dimension,
        float energy,
        List<NativeRitualIngredients.Requirement> offerings,
        Optional<NativeRitualIngredients.Requirement> sacrifice,
        boolean requiresAnyAltarItem,
        boolean nbtSensitive,
        boolean sacrificeNbtSensitive
) {
    public NativeRitualSpec {
        Objects.requireNonNull(id);
        Objects.requireNonNull(dimension);
        Objects.requireNonNull(sacrifice);
        if (bookType < 0 || bookType > 4) {
            throw new IllegalArgumentException("Unknown Necronomicon tier");
        }
        NativePotentialEnergy.amount(energy);
        // Null offerings are dropped, and at most eight may remain, matching the limit in
        // assignment.
        offerings = offerings.stream().filter(Objects::nonNull).toList();
        if (offerings.size() > 8) {
            throw new IllegalArgumentException("Too many ritual offerings");
        }
    }

    public Optional<int[]> match(ResourceKey<Level> world, int heldBookType, ItemStack[] supplied,
            ItemStack sacrificedItem) {
        // The held book must be at least the required tier and at most 4; an empty dimension
        // allows any world.
        if (heldBookType < bookType || heldBookType > 4
                || (dimension.isPresent() && !dimension.get().equals(world))) {
            return Optional.empty();
        }
        if (requiresAnyAltarItem && sacrificedItem.isEmpty()) {
            return Optional.empty();
        }
        // With a sacrifice requirement the altar item must match it. Without one, a non-empty
        // altar item fails unless requiresAnyAltarItem is set, in which case any non-empty item
        // passes.
        if (sacrifice.isPresent()) {
            if (!sacrifice.get().matches(sacrificedItem, sacrificeNbtSensitive)) {
                return Optional.empty();
            }
        } else if (!requiresAnyAltarItem && !sacrificedItem.isEmpty()) {
            return Optional.empty();
        }
        return NativeRitualIngredients.assignment(offerings, supplied, nbtSensitive);
    }
}
