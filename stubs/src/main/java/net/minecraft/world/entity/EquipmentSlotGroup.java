// Stand-in for Minecraft's EquipmentSlotGroup: the equipment slots an attribute bonus applies in.
package net.minecraft.world.entity;

import java.util.List;

public enum EquipmentSlotGroup {
    ANY(EquipmentSlot.values()), MAINHAND(EquipmentSlot.MAINHAND), OFFHAND(EquipmentSlot.OFFHAND),
    HAND(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND), FEET(EquipmentSlot.FEET), LEGS(EquipmentSlot.LEGS),
    CHEST(EquipmentSlot.CHEST), HEAD(EquipmentSlot.HEAD),
    ARMOR(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.BODY), BODY(EquipmentSlot.BODY);

    private final List<EquipmentSlot> slots;

    EquipmentSlotGroup(EquipmentSlot... slots) { this.slots = List.of(slots); }

    public boolean test(EquipmentSlot slot) { return slots.contains(slot); }

    public List<EquipmentSlot> slots() { return slots; }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) { case MAINHAND -> MAINHAND; case OFFHAND -> OFFHAND; case FEET -> FEET; case LEGS -> LEGS; case CHEST -> CHEST; case HEAD -> HEAD; case BODY -> BODY; };
    }
}
