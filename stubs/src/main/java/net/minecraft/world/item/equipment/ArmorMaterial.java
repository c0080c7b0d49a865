// Stand-in for Minecraft's ArmorMaterial: the values of an armour set
package net.minecraft.world.item.equipment;

public record ArmorMaterial(int durability, java.util.Map<net.minecraft.world.item.equipment.ArmorType, Integer> defense, int enchantmentValue, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> equipSound, float toughness, float knockbackResistance, net.minecraft.tags.TagKey<net.minecraft.world.item.Item> repairIngredient, net.minecraft.resources.ResourceKey<net.minecraft.world.item.equipment.EquipmentAsset> assetId) {
}
