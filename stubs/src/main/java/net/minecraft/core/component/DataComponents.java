// Stand-in for Minecraft's DataComponents: the vanilla item data components the pack reads or sets.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.Repairable;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage", com.mojang.serialization.Codec.INT);
    public static final DataComponentType<net.minecraft.world.item.enchantment.Enchantable> ENCHANTABLE = register("enchantable");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<Repairable> REPAIRABLE = register("repairable");
    public static final DataComponentType<Weapon> WEAPON = register("weapon");
    public static final DataComponentType<net.minecraft.world.item.component.Tool> TOOL = register("tool");
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks");

    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<net.minecraft.network.chat.Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<net.minecraft.world.food.FoodProperties> FOOD = register("food");
    public static final DataComponentType<net.minecraft.world.item.component.ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
    public static final DataComponentType<net.minecraft.world.item.equipment.Equippable> EQUIPPABLE = register("equippable");

    public static final DataComponentType<net.minecraft.world.item.DyeColor> BASE_COLOR = register("base_color");
    public static final DataComponentType<net.minecraft.world.level.block.entity.BannerPatternLayers> BANNER_PATTERNS = register("banner_patterns");
    public static final DataComponentType<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> BREAK_SOUND = register("break_sound");

    public static final DataComponentType<net.minecraft.world.item.component.ResolvableProfile> PROFILE = register("profile");

    private DataComponents() {}

    public static final DataComponentType<net.minecraft.world.item.component.DyedItemColor> DYED_COLOR = register("dyed_color", net.minecraft.world.item.component.DyedItemColor.CODEC);
    public static final DataComponentType<net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> CONTAINER_LOOT = register("container_loot", net.minecraft.world.level.storage.loot.LootTable.KEY_CODEC);

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().build());
    }

    public static final DataComponentType<net.minecraft.world.item.component.ItemContainerContents> CONTAINER =
            register("container", net.minecraft.world.item.component.ItemContainerContents.CODEC);
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> CUSTOM_DATA =
            register("custom_data", net.minecraft.world.item.component.CustomData.CODEC);
    public static final DataComponentType<net.minecraft.world.item.component.WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content", net.minecraft.world.item.component.WrittenBookContent.CODEC);
    public static final DataComponentType<net.minecraft.world.item.component.BundleContents> BUNDLE_CONTENTS = register("bundle_contents");
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> BLOCK_ENTITY_DATA = register("block_entity_data");
    public static final DataComponentType<net.minecraft.world.item.component.DamageResistant> DAMAGE_RESISTANT = register("damage_resistant");

    public static final DataComponentType<net.minecraft.world.item.component.CookingFuel> COOKING_FUEL = register("cooking_fuel");
    public static final DataComponentType<net.minecraft.world.item.component.Consumable> CONSUMABLE = register("consumable");
    public static final DataComponentType<net.minecraft.world.item.Rarity> RARITY = register("rarity");
    public static final DataComponentType<net.minecraft.world.item.JukeboxPlayable> JUKEBOX_PLAYABLE = register("jukebox_playable");

    public static final DataComponentType<net.minecraft.world.item.component.BlockItemStateProperties> BLOCK_STATE = register("block_state",
            net.minecraft.world.item.component.BlockItemStateProperties.CODEC);
    public static final DataComponentType<net.minecraft.world.item.component.CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override");
    public static final DataComponentType<net.minecraft.world.entity.animal.rabbit.Rabbit.Variant> RABBIT_VARIANT = register("rabbit/variant");
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = register("potion_contents");

    public static final DataComponentType<net.minecraft.world.item.DyeColor> DYE = register("dye");
    public static final DataComponentType<net.minecraft.resources.Identifier> ITEM_MODEL = register("item_model", net.minecraft.resources.Identifier.CODEC);
    public static final DataComponentType<net.minecraft.resources.ResourceKey<?>> PROVIDES_TRIM_MATERIAL = register("provides_trim_material");
    public static final DataComponentType<net.minecraft.world.item.component.UseRemainder> USE_REMAINDER = register("use_remainder");
    public static final DataComponentType<Float> POTION_DURATION_SCALE = register("potion_duration_scale");

    private static <T> DataComponentType<T> register(String name, com.mojang.serialization.Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
