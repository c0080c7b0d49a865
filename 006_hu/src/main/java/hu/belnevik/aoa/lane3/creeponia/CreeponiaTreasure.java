/*
 * Registers the cup and holly_top_petals materials, then a tea drink that leaves a cup and grants
 * short regeneration and resistance. It also registers four Utopian armour pieces sharing one
 * material, which globalXpBonus counts on a player to give an XP bonus.
 */
package hu.belnevik.aoa.lane3.creeponia;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.AoaLootItems;
import hu.belnevik.aoa.lane3.Lane3TerrainBlocks;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;

/// Registers Creeponia's tea, Utopian armour and related materials.
public final class CreeponiaTreasure {
    private CreeponiaTreasure() {}

    static void register() {
        for (var name : List.of("cup", "holly_top_petals")) {
            Lane3TerrainBlocks.registerMaterial(name);
        }
        // Tea restores no hunger but can always be drunk, uses the default drink consumable, and
        // leaves a cup behind.
        AoaLootItems.item("tea", properties -> new Tea(properties
                .food(new FoodProperties.Builder().nutrition(0).saturationModifier(0.5F).alwaysEdible().build())
                .component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK)
                .component(DataComponents.USE_REMAINDER, new UseRemainder(new ItemStackTemplate(AoaLegacy.item("cup"))))));
        // Durability multiplier 50, defence 3, 8, 6 and 3 from helmet to boots, enchantability 10,
        // toughness 2 and no knockback resistance; repairs use the utopian_repair_materials item
        // tag.
        var utopianMaterial = new ArmorMaterial(50, Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3), 10,
                SoundEvents.ARMOR_EQUIP_GENERIC, 2, 0, TagKey.create(Registries.ITEM, AoaLegacy.id("utopian_repair_materials")),
                ResourceKey.create(EquipmentAssets.ROOT_ID, AoaLegacy.id("utopian")));
        for (var type : List.of(ArmorType.HELMET, ArmorType.CHESTPLATE, ArmorType.LEGGINGS, ArmorType.BOOTS)) {
            // Leggings register as utopian_legs, while the other pieces use their armour type's
            // own name.
            AoaLootItems.item("utopian_" + (type == ArmorType.LEGGINGS ? "legs" : type.getName()),
                    properties -> new Utopian(properties.humanoidArmor(utopianMaterial, type)));
        }
    }

    private static final List<EquipmentSlot> ARMOR_SLOTS = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

    /**
     * Counts worn Utopian pieces across the four armour slots.
     */
    public static float globalXpBonus(Player player) {
        int equipped = 0;
        for (var slot : ARMOR_SLOTS) if (player.getItemBySlot(slot).getItem() instanceof Utopian) equipped++;
        // Each piece adds 0.05, but a full set jumps to 0.30 instead of 0.20; three pieces, for
        // example, give 0.15.
        return equipped == 4 ? 0.30F : 0.05F * equipped;
    }

    private static final class Utopian extends Item {
        Utopian(Properties properties) { super(properties); }
    }

    private static final class Tea extends Item {
        Tea(Properties properties) { super(properties); }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity living) {
            if (living instanceof ServerPlayer player) {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 50, 1, true, false));
                player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 130, 0, true, false));
            }
            return super.finishUsingItem(stack, level, living);
        }
    }
}
