/*
 * Defines the dread armor material and its four humanoid pieces, dresses a Dreadguard in a full
 * set, and grants wearers effects. The items register into NativeAbyssalPort.ITEMS when the class
 * initializes. NativeDreadguard.finalizeSpawn calls equip. register attaches a per-tick player
 * listener that checks NativeDreadlandsConfig and re-applies short effects for as long as the
 * pieces are worn.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.RegistryObject;

public final class NativeDreadguardEquipment {
    /**
     * Arguments follow ArmorMaterial's order: durability multiplier 36, defense per piece,
     * enchantability 15, equip sound, toughness 1, knockback resistance 0, repair tag and
     * equipment asset id. The four worn pieces add up to 20 defense, and no item here uses BODY.
     */
    public static final ArmorMaterial MATERIAL = new ArmorMaterial(
            36,
            Map.of(
                    ArmorType.BOOTS, 3,
                    ArmorType.LEGGINGS, 6,
                    ArmorType.CHESTPLATE, 8,
                    ArmorType.HELMET, 3,
                    ArmorType.BODY, 8
            ),
            15,
            SoundEvents.ARMOR_EQUIP_IRON,
            1.0f,
            0.0f,
            TagKey.create(Registries.ITEM,
                    Identifier.parse("abyssalcraft:repairs_dread_armor")),
            ResourceKey.create(EquipmentAssets.ROOT_ID,
                    Identifier.parse("abyssalcraft:dread"))
    );

    public static final RegistryObject<Item> HELMET = armor("dhelmet", ArmorType.HELMET);
    public static final RegistryObject<Item> CHEST =
            armor("dplate", ArmorType.CHESTPLATE);
    public static final RegistryObject<Item> LEGS = armor("dlegs", ArmorType.LEGGINGS);
    public static final RegistryObject<Item> BOOTS = armor("dboots", ArmorType.BOOTS);

    /**
     * Registers a plain Item whose properties carry the armor behavior. The id serves as both the
     * registry name and the item key.
     */
    private static RegistryObject<Item> armor(String id, ArmorType type) {
        return NativeAbyssalPort.ITEMS.register(id, () -> new Item(
                new Item.Properties()
                        .setId(NativeAbyssalPort.ITEMS.key(id))
                        .humanoidArmor(MATERIAL, type)
        ));
    }

    /**
     * Overwrites all four armor slots with fresh stacks and does not change drop chances.
     */
    public static void equip(NativeDreadguard guard) {
        guard.setItemSlot(EquipmentSlot.HEAD, new ItemStack(HELMET.get()));
        guard.setItemSlot(EquipmentSlot.CHEST, new ItemStack(CHEST.get()));
        guard.setItemSlot(EquipmentSlot.LEGS, new ItemStack(LEGS.get()));
        guard.setItemSlot(EquipmentSlot.FEET, new ItemStack(BOOTS.get()));
    }

    public static void register() {
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> {
            // Runs on the server side only, and only when the armor-effects option is on.
            if (!(event.player().level() instanceof ServerLevel level))
                return;
            if (!NativeDreadlandsConfig.armorEffects())
                return;
            Player player = event.player();
            // The helmet gives night vision only in dimensions with skylight other than the
            // Wasteland and the Dreadlands. It also removes dplague every tick, a step skipped
            // when that effect is not registered.
            if (player.getItemBySlot(EquipmentSlot.HEAD).is(HELMET.get())) {
                if (level.dimensionType().hasSkyLight()
                        && !level.dimension().equals(NativeWasteland.DIMENSION)
                        && !level.dimension().equals(NativeDreadlands.DIMENSION))
                    player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION,
                            260, 0, false, false));
                Identifier plague = Identifier.parse("abyssalcraft:dplague");
                if (BuiltInRegistries.MOB_EFFECT.containsKey(plague))
                    player.removeEffect(BuiltInRegistries.MOB_EFFECT.get(plague).orElseThrow());
            }
            // Each of the other three pieces grants fire resistance on its own: 20 ticks at
            // amplifier 3, renewed every tick. Wearing more than one of them only re-applies the
            // same effect.
            for (Map.Entry<EquipmentSlot, RegistryObject<Item>> pair : List.of(
                    Map.entry(EquipmentSlot.CHEST, CHEST),
                    Map.entry(EquipmentSlot.LEGS, LEGS),
                    Map.entry(EquipmentSlot.FEET, BOOTS))) {
                if (player.getItemBySlot(pair.getKey()).is(pair.getValue().get()))
                    player.addEffect(new MobEffectInstance(
                            MobEffects.FIRE_RESISTANCE, 20, 3, false, false));
            }
        });
    }

    private NativeDreadguardEquipment() {
    }
}
