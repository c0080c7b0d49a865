// Stand-in for Forge's ForgeRegistries: Forge's handles on the game registries (by key) and the keys of its own.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = view(Registries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = view(Registries.ITEM);
    public static final IForgeRegistry<net.minecraft.world.inventory.MenuType<?>> MENU_TYPES = view(Registries.MENU);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = view(Registries.SOUND_EVENT);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = view(Registries.BLOCK_ENTITY_TYPE);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = view(Registries.ENTITY_TYPE);
    public static final IForgeRegistry<Fluid> FLUIDS = view(Registries.FLUID);

    private ForgeRegistries() {}

    /**
     * Each handle here only returns its registry key, unlike Forge's own IForgeRegistry handles,
     * which can also look up, test and iterate the entries.
     */
    private static <T> IForgeRegistry<T> view(ResourceKey<Registry<T>> key) {
        return () -> key;
    }

    /** Keys of the registries Forge adds. */
    public static final class Keys {
        public static final ResourceKey<Registry<net.minecraftforge.common.crafting.ingredients.IIngredientSerializer<?>>> INGREDIENT_SERIALIZERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forge", "ingredient_serializer"));

        public static final ResourceKey<Registry<com.mojang.serialization.MapCodec<? extends net.minecraftforge.common.loot.IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forge", "global_loot_modifier_serializers"));

        public static final ResourceKey<Registry<net.minecraftforge.fluids.FluidType>> FLUID_TYPES =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forge", "fluid_type"));

        public static final ResourceKey<Registry<com.mojang.serialization.MapCodec<? extends net.minecraftforge.common.world.BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forge", "biome_modifier_serializers"));

        /** The datapack registry of biome modifiers (data/<ns>/forge/biome_modifier). */
        public static final ResourceKey<Registry<net.minecraftforge.common.world.BiomeModifier>> BIOME_MODIFIERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forge", "biome_modifier"));

        public static final ResourceKey<Registry<com.mojang.serialization.MapCodec<? extends net.minecraftforge.common.crafting.conditions.ICondition>>> CONDITION_SERIALIZERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("forge", "condition_codecs"));

        private Keys() {}
    }
}
