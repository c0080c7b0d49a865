// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, one MappedRegistry per
// registry key (created on first use, so mods' own and Forge's registry keys work the same way).
package net.minecraft.core.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltInRegistries {
    /**
     * Registries live only in this map; the REGISTRY made below is just one more empty entry here,
     * whereas Minecraft's root registry holds every registry.
     */
    private static final Map<Identifier, MappedRegistry<?>> ROOT = new LinkedHashMap<>();
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = registry(Registries.BLOCK);
    public static final Registry<net.minecraft.world.level.levelgen.structure.StructureType<?>> STRUCTURE_TYPE = registry(Registries.STRUCTURE_TYPE);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = registry(Registries.FLUID);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = registry(Registries.ATTRIBUTE);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = registry(Registries.PARTICLE_TYPE);
    public static final Registry<net.minecraft.world.item.Item> ITEM = registry(Registries.ITEM);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = registry(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = registry(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);
    public static final Registry<net.minecraft.world.item.crafting.RecipeType<?>> RECIPE_TYPE = registry(Registries.RECIPE_TYPE);

    public static final Registry<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.biome.BiomeSource>> BIOME_SOURCE = registry(Registries.BIOME_SOURCE);
    public static final Registry<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.chunk.ChunkGenerator>> CHUNK_GENERATOR = registry(Registries.CHUNK_GENERATOR);
    /**
     * Holds MapCodecs of features, whereas Minecraft's FEATURE registry holds the Feature values
     * themselves.
     */
    public static final Registry<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.levelgen.feature.Feature>> FEATURE = registry(Registries.FEATURE_TYPE);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = registry(Registries.MENU);
    public static final Registry<net.minecraft.world.item.alchemy.Potion> POTION = registry(Registries.POTION);

    private BuiltInRegistries() {}

    /** The registry for this key, created empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Any key, even an unknown one, gets an empty registry on first call; Minecraft has no
        // such factory.
        return (MappedRegistry<T>) ROOT.computeIfAbsent(key.identifier(), id -> new MappedRegistry<>(key));
    }

    public static synchronized Collection<MappedRegistry<?>> all() {
        return List.copyOf(ROOT.values());
    }

    /** A lookup over a built-in registry, for code that builds values during bootstrap. */
    public static <T> net.minecraft.core.HolderGetter<T> acquireBootstrapRegistrationLookup(net.minecraft.core.Registry<T> registry) { return registry; }

    /** The registry of registries (the registries themselves are reached through registry(key)). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Registry<Registry<?>> REGISTRY = (Registry) registry(net.minecraft.resources.ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<net.minecraft.world.level.gamerules.GameRule<?>> GAME_RULE = registry(Registries.GAME_RULE);
}
