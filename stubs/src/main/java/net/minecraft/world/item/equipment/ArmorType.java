// Stand-in for Minecraft's ArmorType: an armour slot kind
package net.minecraft.world.item.equipment;

public enum ArmorType {
    HELMET, CHESTPLATE, LEGGINGS, BOOTS, BODY;

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public net.minecraft.world.entity.EquipmentSlot getSlot() {
        return switch (this) {
            case HELMET -> net.minecraft.world.entity.EquipmentSlot.HEAD;
            case CHESTPLATE -> net.minecraft.world.entity.EquipmentSlot.CHEST;
            case LEGGINGS -> net.minecraft.world.entity.EquipmentSlot.LEGS;
            case BOOTS -> net.minecraft.world.entity.EquipmentSlot.FEET;
            case BODY -> net.minecraft.world.entity.EquipmentSlot.BODY;
        };
    }
}
