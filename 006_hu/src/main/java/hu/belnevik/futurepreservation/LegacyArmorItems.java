/*
 * Defines one shared armor material and builds the four armor pieces from it, choosing each
 * piece's slot from its item id.
 */
package hu.belnevik.futurepreservation;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

public final class LegacyArmorItems {
  public static final ResourceKey<EquipmentAsset> ASSET =
      ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.parse("futureminecraf:netherite"));
  /**
   * Sets a durability multiplier of 37, a defense value per slot, enchantability 15, no equip
   * sound, toughness 3.0 and no knockback resistance. Repair items are whatever the named tag
   * holds, and ASSET picks the equipment asset used when the armor is worn.
   */
  public static final ArmorMaterial MATERIAL = new ArmorMaterial(
      37,
      Map.of(
          ArmorType.HELMET, 3,
          ArmorType.CHESTPLATE, 8,
          ArmorType.LEGGINGS, 6,
          ArmorType.BOOTS, 3),
      15,
      Holder.direct(SoundEvents.EMPTY),
      3.0F,
      0.0F,
      TagKey.create(Registries.ITEM, Identifier.parse("futureminecraf:no_original_armor_repair")),
      ASSET);

  private LegacyArmorItems() {
  }

  /**
   * Only the four netherite ids are accepted; any other id throws, with that id as the message.
   */
  public static Item create(final String id, final Item.Properties properties) {
    final ArmorType type = switch (id) {
      case "netheritehelmet" -> ArmorType.HELMET;
      case "netheritebody" -> ArmorType.CHESTPLATE;
      case "netheritelegs" -> ArmorType.LEGGINGS;
      case "netheriteboots" -> ArmorType.BOOTS;
      default -> throw new IllegalArgumentException(id);
    };
    return new Item(properties.humanoidArmor(MATERIAL, type));
  }
}
