// Stand-in for Minecraft's EntityEquipment: the stacks in an entity's equipment slots, saved by slot name.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Holds one stack per slot, with an unset slot reading as empty; the codec saves only non-empty
 * stacks, keyed by lower-case slot name.
 */
public final class EntityEquipment {
    public static final Codec<EntityEquipment> CODEC = Codec.unboundedMap(Codec.STRING, ItemStack.CODEC).xmap(saved -> {
        EntityEquipment equipment = new EntityEquipment();
        saved.forEach((slot, stack) -> equipment.set(EquipmentSlot.valueOf(slot.toUpperCase(Locale.ROOT)), stack));
        return equipment;
    }, equipment -> {
        Map<String, ItemStack> saved = new LinkedHashMap<>();
        equipment.items.forEach((slot, stack) -> { if (!stack.isEmpty()) saved.put(slot.name().toLowerCase(Locale.ROOT), stack); });
        return saved;
    });

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public ItemStack get(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public ItemStack set(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = get(slot);
        items.put(slot, stack);
        return old;
    }
}
