// Stand-in for Minecraft's ItemAttributeModifiers: attribute bonuses an item gives in an equipment slot.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    /** One bonus to an attribute while the item is in a slot of the group; display is how tooltips show it. */
    public record Entry(Holder<Attribute> attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier modifier,
                        net.minecraft.world.entity.EquipmentSlotGroup slot, Display display) {
        public Entry(Holder<Attribute> attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier modifier,
                     net.minecraft.world.entity.EquipmentSlotGroup slot) {
            this(attribute, modifier, slot, Display.Default.INSTANCE);
        }

        public double amount() { return modifier.amount(); }

        public boolean matches(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
            return this.attribute.equals(attribute) && modifier.id().equals(id);
        }
    }

    /** How a modifier shows in the tooltip. */
    public interface Display {
        enum Default implements Display { INSTANCE }
        enum Hidden implements Display { INSTANCE }
    }

    public double compute(Holder<Attribute> attribute, double base, EquipmentSlot slot) {
        double value = base;
        for (Entry entry : modifiers) if (entry.attribute().equals(attribute) && entry.slot().test(slot)) value += entry.amount();
        return value;
    }

    public static Builder builder() { return new Builder(); }

    /** Collects additive bonuses; a slot group adds one entry per slot it covers. */
    public static final class Builder {
        private final java.util.List<Entry> entries = new java.util.ArrayList<>();

        public Builder add(Holder<Attribute> attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier modifier,
                           net.minecraft.world.entity.EquipmentSlotGroup group) {
            entries.add(new Entry(attribute, modifier, group));
            return this;
        }

        public Builder add(Holder<Attribute> attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier modifier,
                           net.minecraft.world.entity.EquipmentSlotGroup group, Display display) {
            entries.add(new Entry(attribute, modifier, group, display));
            return this;
        }

        public ItemAttributeModifiers build() { return new ItemAttributeModifiers(java.util.List.copyOf(entries)); }
    }
}
