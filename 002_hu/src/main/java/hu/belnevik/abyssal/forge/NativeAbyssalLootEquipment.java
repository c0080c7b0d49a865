/*
 * Defines an abyssalnite tool material and armor material and, during class initialization,
 * registers a pickaxe, four armor pieces and a zinc crystal with NativeAbyssalPort.ITEMS as
 * deferred suppliers. register may run only once; it adds a player tick listener that, on the
 * server and when NativeDreadlandsConfig enables armor effects, keeps Water Breathing on players
 * wearing the helmet and Speed on those wearing the boots.
 */
package hu.belnevik.abyssal.forge;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

public final class NativeAbyssalLootEquipment {
    /**
     * Items in this tag repair both the tool and the armor material.
     */
    public static final TagKey<Item> REPAIRS = TagKey.create(
            Registries.ITEM,
            Identifier.parse("abyssalcraft:repairs_abyssalnite"));
    /**
     * Durability 1261, mining speed 10, attack bonus 4 and enchantability 12; the incorrect-blocks
     * tag is netherite's, so it harvests whatever netherite tools can.
     */
    public static final ToolMaterial TOOL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            1261,
            10.0F,
            4.0F,
            12,
            REPAIRS);
    /**
     * Durability multiplier 35, per-piece defense, enchantability 13, toughness 1 and no knockback
     * resistance; the BODY entry has no item registered here.
     */
    public static final ArmorMaterial ARMOR = new ArmorMaterial(
            35,
            Map.of(
                    ArmorType.BOOTS, 3,
                    ArmorType.LEGGINGS, 6,
                    ArmorType.CHESTPLATE, 8,
                    ArmorType.HELMET, 3,
                    ArmorType.BODY, 8),
            13,
            SoundEvents.ARMOR_EQUIP_IRON,
            1.0F,
            0.0F,
            REPAIRS,
            ResourceKey.create(
                    EquipmentAssets.ROOT_ID,
                    Identifier.parse("abyssalcraft:abyssalnite")));
    /**
     * The id key and the registry name must be the same string; the supplier builds the item only
     * when the registry fires.
     */
    public static final RegistryObject<Item> PICKAXE = NativeAbyssalPort.ITEMS.register(
            "apick",
            () -> new NativeAbyssalniteItem(new Item.Properties()
                    .setId(NativeAbyssalPort.ITEMS.key("apick"))
                    .pickaxe(TOOL, 1.0F, -2.8F)));
    public static final RegistryObject<Item> HELMET = armor(
            "ahelmet",
            ArmorType.HELMET);
    public static final RegistryObject<Item> CHEST = armor(
            "aplate",
            ArmorType.CHESTPLATE);
    public static final RegistryObject<Item> LEGS = armor(
            "alegs",
            ArmorType.LEGGINGS);
    public static final RegistryObject<Item> BOOTS = armor(
            "aboots",
            ArmorType.BOOTS);
    public static final RegistryObject<Item> ZINC = NativeAbyssalPort.ITEMS.register(
            "crystal_zinc",
            () -> new NativeZincCrystal(new Item.Properties()
                    .setId(NativeAbyssalPort.ITEMS.key("crystal_zinc"))));
    /**
     * Guards register so the tick listener is added at most once.
     */
    private static boolean registered;

    /**
     * Uses one name for both the registry entry and the item id so the two cannot drift apart.
     */
    private static RegistryObject<Item> armor(String name, ArmorType type) {
        return NativeAbyssalPort.ITEMS.register(
                name,
                () -> new NativeAbyssalniteItem(new Item.Properties()
                        .setId(NativeAbyssalPort.ITEMS.key(name))
                        .humanoidArmor(ARMOR, type)));
    }

    /**
     * Synchronized with the flag, so a second call from any thread throws instead of adding a
     * duplicate listener.
     */
    public static synchronized void register(FMLJavaModLoadingContext context) {
        if (registered) {
            throw new IllegalStateException("Abyssal loot equipment registered twice");
        }
        registered = true;
        TickEvent.PlayerTickEvent.Post.BUS.addListener(
                event -> {
                    var player = event.player();
                    if (!(player.level() instanceof ServerLevel)
                            || !NativeDreadlandsConfig.armorEffects()) {
                        return;
                    }
                    if (player.getItemBySlot(EquipmentSlot.HEAD).is(HELMET.get())) {
                        // A 20-tick effect with amplifier 0 and no particles, renewed every tick,
                        // so it never lapses while worn and fades about a second after removal.
                        player.addEffect(new MobEffectInstance(
                                MobEffects.WATER_BREATHING,
                                20,
                                0,
                                false,
                                false));
                    }
                    // Only the boots give Speed; the chestplate and leggings grant no effect.
                    if (player.getItemBySlot(EquipmentSlot.FEET).is(BOOTS.get())) {
                        player.addEffect(new MobEffectInstance(
                                MobEffects.SPEED,
                                20,
                                0,
                                false,
                                false));
                    }
                });
    }

    private NativeAbyssalLootEquipment() {
    }
}
