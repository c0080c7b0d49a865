// Stand-in for Minecraft's RegistryDataLoader: builds the data-driven registries of a server. Each
// registry is filled by its vanilla bootstrap (the stand-in for the vanilla data pack).
package net.minecraft.resources;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantments;

public final class RegistryDataLoader {
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Consumer<BootstrapContext<T>> bootstrap) {
        /**
         * The registry is seeded by running bootstrap code here; Minecraft fills these registries
         * by decoding the data pack files, the vanilla pack included.
         */
        MappedRegistry<T> create() {
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            bootstrap.accept(registry::register);
            return registry;
        }
    }

    /**
     * Only four registries are seeded here; Minecraft's list covers all of its data-driven
     * registries and loads each from data packs.
     */
    public static final List<RegistryData<?>> WORLDGEN_REGISTRIES = List.of(
            new RegistryData<>(Registries.DAMAGE_TYPE, DamageTypes::bootstrap),
            new RegistryData<>(Registries.ENCHANTMENT, Enchantments::bootstrap),
            new RegistryData<>(Registries.STRUCTURE, net.minecraft.data.worldgen.Structures::bootstrap),
            new RegistryData<>(Registries.BIOME, net.minecraft.world.level.biome.Biomes::bootstrap));

    private RegistryDataLoader() {}

    public static RegistryAccess.Frozen load() {
        Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();
        for (RegistryData<?> data : WORLDGEN_REGISTRIES) registries.put(data.key().identifier(), data.create());
        @SuppressWarnings("unchecked")
        MappedRegistry<net.minecraft.world.item.enchantment.Enchantment> enchantments =
                (MappedRegistry<net.minecraft.world.item.enchantment.Enchantment>) registries.get(Registries.ENCHANTMENT.identifier());
        loadEnchantments(enchantments);
        loadData(registries.get(Registries.DAMAGE_TYPE.identifier()), "damage_type", net.minecraft.world.damagesource.DamageType.DIRECT_CODEC, com.mojang.serialization.JsonOps.INSTANCE);
        // The mods' loot tables (data/<ns>/loot_table), each keeping the id it was loaded under.
        loadData(registries.computeIfAbsent(Registries.LOOT_TABLE.identifier(), id -> new MappedRegistry<>(Registries.LOOT_TABLE)), "loot_table",
                net.minecraft.world.level.storage.loot.LootTable.DIRECT_CODEC, com.mojang.serialization.JsonOps.INSTANCE);
        // Loot tables are loaded by this loader here; in Minecraft they belong to the reloadable
        // server registries, which are loaded separately from this class.
        registries.get(Registries.LOOT_TABLE.identifier()).entrySet().forEach(entry ->
                ((net.minecraft.world.level.storage.loot.LootTable) entry.getValue()).setLootTableId(entry.getKey().identifier()));
        // The mods' configured features (data/<ns>/worldgen/configured_feature), then their placed features, each naming its feature inline or by id.
        loadData(registries.computeIfAbsent(Registries.FEATURE.identifier(), id -> new MappedRegistry<>(Registries.FEATURE)), "worldgen/configured_feature",
                net.minecraft.world.level.levelgen.feature.Feature.DIRECT_CODEC, com.mojang.serialization.JsonOps.INSTANCE);
        loadData(registries.computeIfAbsent(Registries.PLACED_FEATURE.identifier(), id -> new MappedRegistry<>(Registries.PLACED_FEATURE)), "worldgen/placed_feature",
                net.minecraft.world.level.levelgen.placement.PlacedFeature.DIRECT_CODEC, RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(registries)));
        // The mods' dimensions: their biomes and dimension types, then the dimensions (type and generator), which refer to them.
        loadData(registries.get(Registries.BIOME.identifier()), "worldgen/biome",
                net.minecraft.world.level.biome.Biome.DIRECT_CODEC, RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(registries)));
        loadData(registries.computeIfAbsent(Registries.DIMENSION_TYPE.identifier(), id -> new MappedRegistry<>(Registries.DIMENSION_TYPE)), "dimension_type",
                net.minecraft.world.level.dimension.DimensionType.DIRECT_CODEC, com.mojang.serialization.JsonOps.INSTANCE);
        loadData(registries.computeIfAbsent(Registries.LEVEL_STEM.identifier(), id -> new MappedRegistry<>(Registries.LEVEL_STEM)), "dimension",
                net.minecraft.world.level.dimension.LevelStem.CODEC, RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(registries)));
        // The mods' structures (in biomes) and structure sets (of structures), then Forge's biome modifiers (data/<ns>/forge/biome_modifier).
        loadData(registries.get(Registries.STRUCTURE.identifier()), "worldgen/structure", net.minecraft.world.level.levelgen.structure.Structure.DIRECT_CODEC,
                RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(registries)));
        loadData(registries.computeIfAbsent(Registries.STRUCTURE_SET.identifier(), id -> new MappedRegistry<>(Registries.STRUCTURE_SET)), "worldgen/structure_set",
                net.minecraft.world.level.levelgen.structure.StructureSet.DIRECT_CODEC, RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(registries)));
        var modifiers = net.minecraftforge.registries.ForgeRegistries.Keys.BIOME_MODIFIERS;
        loadData(registries.computeIfAbsent(modifiers.identifier(), id -> new MappedRegistry<>(modifiers)), "forge/biome_modifier",
                net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraftforge.registries.ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS).byNameCodec()
                        .dispatch(net.minecraftforge.common.world.BiomeModifier::codec, codec -> codec),
                RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(registries)));
        // The mods' disc songs (data/<ns>/jukebox_song), in the static registry the songs of stacks are looked up in (filled once).
        if (net.minecraft.core.registries.BuiltInRegistries.registry(Registries.JUKEBOX_SONG).registryKeySet().isEmpty())
            loadData(net.minecraft.core.registries.BuiltInRegistries.registry(Registries.JUKEBOX_SONG), "jukebox_song",
                    net.minecraft.world.item.JukeboxSong.DIRECT_CODEC, com.mojang.serialization.JsonOps.INSTANCE);
        // The forgeweave tool mod's modifier recipes (data/<ns>/forgeweave/modifier).
        loadData(registries.computeIfAbsent(dev.torretec.forgeweave.modifier.ModifierRecipe.REGISTRY.identifier(), id -> new MappedRegistry<>(dev.torretec.forgeweave.modifier.ModifierRecipe.REGISTRY)),
                "forgeweave/modifier", dev.torretec.forgeweave.modifier.ModifierRecipe.CODEC, com.mojang.serialization.JsonOps.INSTANCE);
        // The datapack registries the mods declare (Forge's DataPackRegistryEvent.NewRegistry).
        var declared = new net.minecraftforge.registries.DataPackRegistryEvent.NewRegistry();
        net.minecraftforge.registries.DataPackRegistryEvent.NewRegistry.BUS.post(declared);
        for (var data : declared.registries()) loadModRegistry(registries, data);
        return new RegistryAccess.ImmutableRegistryAccess(registries);
    }

    /** A mod's datapack registry from data/<ns>/<registry ns>/<registry path> (just the path for a minecraft registry). */
    private static <T> void loadModRegistry(Map<Identifier, Registry<?>> registries, net.minecraftforge.registries.DataPackRegistryEvent.NewRegistry.Data<T> data) {
        Identifier key = data.key().identifier();
        loadData(registries.computeIfAbsent(key, id -> new MappedRegistry<>(data.key())),
                key.getNamespace().equals("minecraft") ? key.getPath() : key.getNamespace() + "/" + key.getPath(), data.codec(), com.mojang.serialization.JsonOps.INSTANCE);
    }

    /**
     * The mods' enchantments from data/<ns>/enchantment/<name>.json on the classpath: description,
     * max_level, supported_items and primary_items (an item id, a list of ids, or a #tag).
     */
    private static void loadEnchantments(MappedRegistry<net.minecraft.world.item.enchantment.Enchantment> registry) {
        // Only description, max_level, supported_items and primary_items are read here, and the
        // description only as a translate key or a plain string; Minecraft decodes the whole
        // enchantment with its codec, including weight, costs, slots and effects, and a
        // description may be any text component.
        var resources = new net.minecraft.server.packs.resources.ClasspathResourceManager(net.minecraft.server.packs.PackType.SERVER_DATA);
        for (var entry : resources.listResources("enchantment", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(entry.getKey().getNamespace(), path.substring("enchantment/".length(), path.length() - 5));
            com.google.gson.JsonObject json;
            try (var reader = new java.io.InputStreamReader(entry.getValue().open(), java.nio.charset.StandardCharsets.UTF_8)) {
                json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("Bad enchantment file " + entry.getKey(), e);
            }
            var description = json.get("description");
            net.minecraft.network.chat.Component text = description.isJsonObject() && description.getAsJsonObject().has("translate")
                    ? net.minecraft.network.chat.Component.translatable(description.getAsJsonObject().get("translate").getAsString())
                    : net.minecraft.network.chat.Component.literal(description.getAsString());
            var definition = new net.minecraft.world.item.enchantment.Enchantment.EnchantmentDefinition(items(json.get("supported_items")),
                    json.has("primary_items") ? java.util.Optional.of(items(json.get("primary_items"))) : java.util.Optional.empty());
            registry.register(ResourceKey.create(Registries.ENCHANTMENT, id),
                    new net.minecraft.world.item.enchantment.Enchantment(text, json.get("max_level").getAsInt(), definition));
        }
    }

    /** The mods' files of a data registry, data/<ns>/<directory>/<name>.json, decoded with the registry's codec. */
    @SuppressWarnings("unchecked")
    private static <T> void loadData(Registry<?> target, String directory, com.mojang.serialization.Codec<T> codec, com.mojang.serialization.DynamicOps<com.google.gson.JsonElement> ops) {
        MappedRegistry<T> registry = (MappedRegistry<T>) target;
        var resources = new net.minecraft.server.packs.resources.ClasspathResourceManager(net.minecraft.server.packs.PackType.SERVER_DATA);
        for (var entry : resources.listResources(directory, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(entry.getKey().getNamespace(), path.substring(directory.length() + 1, path.length() - 5));
            // A file that fails to read or decode is reported to stderr and left out while loading
            // goes on; Minecraft collects such errors and stops the load with an exception.
            try (var reader = new java.io.InputStreamReader(entry.getValue().open(), java.nio.charset.StandardCharsets.UTF_8)) {
                // An entry whose forge:condition fails is left out, as Forge does.
                java.util.Optional<T> value = net.minecraftforge.common.crafting.conditions.ConditionCodec.wrap(codec).parse(ops, com.google.gson.JsonParser.parseReader(reader)).getOrThrow();
                if (value.isPresent()) registry.register(ResourceKey.create((ResourceKey<? extends Registry<T>>) registry.key(), id), value.get());
            } catch (Exception e) {
                // A file whose types are not registered (its mod is not loaded) or that does not decode is left out.
                System.err.println("Skipped " + directory + " file " + entry.getKey() + ": " + e.getMessage());
            }
        }
    }

    private static net.minecraft.core.HolderSet<net.minecraft.world.item.Item> items(com.google.gson.JsonElement json) {
        var items = net.minecraft.core.registries.BuiltInRegistries.ITEM;
        if (json.isJsonPrimitive() && json.getAsString().startsWith("#"))
            return new net.minecraft.core.HolderSet.Named<>(items, net.minecraft.tags.TagKey.create(Registries.ITEM, Identifier.parse(json.getAsString().substring(1))));
        List<net.minecraft.core.Holder<net.minecraft.world.item.Item>> holders = new java.util.ArrayList<>();
        // An id not in the item registry is silently dropped here; Minecraft's holder-set codec
        // fails to decode on an unknown id.
        for (var element : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json))
            items.get(Identifier.parse(element.getAsString())).ifPresent(holders::add);
        return new net.minecraft.core.HolderSet.Direct<>(holders);
    }
}
