/*
 * Builds the mod's registries from two bundled JSON tables that are read once when the class
 * loads. Rows of the crosswalk table whose mode is preserved_native_custom become blocks and items
 * through createBlock and createItem. Other rows only name a target id, which resolveItem and
 * resolveBlock look up. Every registration is deferred: the suppliers run later, during registry
 * events on the mod bus that the constructor connects, so the CUSTOM_BLOCKS and CUSTOM_ITEMS maps
 * are already full by the time the block entity, menu and tab suppliers read them. The constructor
 * also adds a leaf-breaking listener and starts the helper modules.
 */
package hu.belnevik.futurepreservation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import hu.belnevik.futurepreservation.gameplay.LegacyGameplayBlocks;
import hu.belnevik.futurepreservation.gameplay.LegacyGameplayChecks;
import hu.belnevik.futurepreservation.gameplay.LegacyScaffoldDupeChecks;
import hu.belnevik.futurepreservation.recipealias.FutureRecipeAliasChecks;
import hu.belnevik.futurepreservation.trident.FutureTridentChecks;
import hu.belnevik.futurepreservation.worldgen.WorldgenLifecycleChecks;
import hu.belnevik.futurepreservation.worldgen.WorldgenNaturalChecks;
import hu.belnevik.futurepreservation.worldgen.WorldgenServerChecks;
import hu.belnevik.futurepreservation.recipealias.FutureRecipeIngredients;
import hu.belnevik.futurepreservation.trident.FutureTridentNative;
import hu.belnevik.futurepreservation.worldgen.LegacyFrozenSurfaceFeature;
import hu.belnevik.futurepreservation.worldgen.LegacyFrozenTerrainGenerator;
import hu.belnevik.futurepreservation.worldgen.LegacyIcyBiomeSource;
import hu.belnevik.futurepreservation.worldgen.LegacyWorldgen;
import hu.belnevik.futurepreservation.worldgen.OriginalStructureFeature;
import hu.belnevik.futurepreservation.worldgen.WorldgenBlock;
import hu.belnevik.futurepreservation.worldgen.WorldgenDataEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("futureminecraf")
public final class FuturePreservation {
    public static final String ID = "futureminecraf";

    /**
     * Keyed by crosswalk id; each value is a row object whose fields (mode, kind, target,
     * custom_factory, has_item and the original_* block values) drive registration, the creative
     * tab and id resolution. Since this is a static initializer, a missing or malformed file fails
     * class loading.
     */
    public static final JsonObject CROSSWALK = resource("/META-INF/future-preservation-crosswalk.json");
    /**
     * Per-item stew settings (effect id, duration, amplifier), read by createItem only for the
     * legacy_stew factory and keyed by the same id as the crosswalk row.
     */
    public static final JsonObject STEWS = resource("/META-INF/future-preservation-stews.json");

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, ID);
    /**
     * Sound event under this mod's namespace with variable range, so its audible distance scales
     * with volume.
     */
    public static final RegistryObject<SoundEvent> PIGSTEP_SOUND =
            SOUNDS.register(
                    "pigstep",
                    () -> SoundEvent.createVariableRangeEvent(Identifier.parse("futureminecraf:pigstep")));
    /**
     * Insertion-ordered lookups from crosswalk key to deferred handle, filled by the static block
     * below; suppliers elsewhere call get on these handles, so they run only after registration.
     */
    public static final Map<String, RegistryObject<Block>> CUSTOM_BLOCKS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> CUSTOM_ITEMS = new LinkedHashMap<>();
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, ID);
    public static final RegistryObject<MobEffect> SLOW_FALL =
            EFFECTS.register("slowfall", LegacySlowFall::new);
    public static final DeferredRegister<Potion> POTIONS = DeferredRegister.create(Registries.POTION, ID);
    /**
     * 3600 ticks is three minutes at the standard 20 ticks per second; the supplier calls
     * SLOW_FALL.get(), so the effect register must fire before this one.
     */
    public static final RegistryObject<Potion> SLOW_FALL_POTION =
            POTIONS.register(
                    "slowfall",
                    () ->
                            new Potion(
                                    "slowfall",
                                    new MobEffectInstance(
                                            BuiltInRegistries.MOB_EFFECT
                                                    .wrapAsHolder(SLOW_FALL.get()),
                                            3600)));
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURE_TYPES =
            DeferredRegister.create(Registries.FEATURE_TYPE, ID);

    static {
        // Both feature codecs are exposed under this mod's namespace so data-driven worldgen JSON
        // can refer to them by id.
        FEATURE_TYPES.register(
                "legacy_structure", () -> OriginalStructureFeature.CODEC);
        FEATURE_TYPES.register(
                "legacy_frozen_surface", () -> LegacyFrozenSurfaceFeature.CODEC);
    }

    public static final DeferredRegister<MapCodec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.BIOME_SOURCE, ID);

    static {
        BIOME_SOURCES.register(
                "legacy_icy", () -> LegacyIcyBiomeSource.CODEC);
    }

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, ID);

    static {
        GENERATORS.register(
                "legacy_frozen_terrain",
                () -> LegacyFrozenTerrainGenerator.CODEC);
    }

    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, ID);

    /**
     * Precondition: the crosswalk must register oldsmithingtable as a preserved block, otherwise
     * CUSTOM_BLOCKS.get returns null and the supplier throws when the register fires.
     */
    public static final RegistryObject<BlockEntityType<LegacySmithingEntity>> SMITHING_ENTITY =
            ENTITIES.register(
                    "oldsmithingtable",
                    () ->
                            new BlockEntityType<>(
                                    LegacySmithingEntity::new,
                                    Set.of(CUSTOM_BLOCKS.get("oldsmithingtable").get())));
    /**
     * The valid-block set is every crosswalk row with worldgen_original_has_tile true; rows
     * without that field count as false. Each such key must also be a preserved block in
     * CUSTOM_BLOCKS, or the map lookup gives null and the supplier throws.
     */
    public static final RegistryObject<BlockEntityType<WorldgenDataEntity>> WORLDGEN_ENTITY =
            ENTITIES.register(
                    "original_worldgen",
                    () ->
                            new BlockEntityType<>(
                                    WorldgenDataEntity::new,
                                    CROSSWALK.entrySet().stream()
                                            .filter(
                                                    entry ->
                                                            entry.getValue()
                                                                            .getAsJsonObject()
                                                                            .has("worldgen_original_has_tile")
                                                                    && entry.getValue()
                                                                            .getAsJsonObject()
                                                                            .get("worldgen_original_has_tile")
                                                                            .getAsBoolean())
                                            .map(entry -> CUSTOM_BLOCKS.get(entry.getKey()).get())
                                            .collect(Collectors.toSet())));
    public static final RegistryObject<MenuType<LegacySmithingMenu>> SMITHING_MENU =
            MENUS.register("oldsmithingtable", () -> new MenuType<>(LegacySmithingMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    /**
     * The tab icon reads CUSTOM_ITEMS for oldsmithingtable, so that row needs has_item true.
     */
    public static final RegistryObject<CreativeModeTab> TAB =
            TABS.register(
                    "future_versions",
                    () ->
                            CreativeModeTab.builder()
                                    .title(Component.literal("Future Minecraft"))
                                    .icon(() -> new ItemStack(CUSTOM_ITEMS.get("oldsmithingtable").get()))
                                    .displayItems(
                                            (parameters, output) -> {
                                                // Several crosswalk keys may share one target, and
                                                // this set keeps each target item in the tab only
                                                // once, at its first row in file order.
                                                Set<Item> seen = new HashSet<>();

                                                for (var entry : CROSSWALK.entrySet()) {
                                                    JsonObject row = entry.getValue().getAsJsonObject();

                                                    // Both flags are read without a has check, so every
                                                    // row must carry creative_visible and has_item or
                                                    // the tab build throws.
                                                    if (!row.get("creative_visible").getAsBoolean()
                                                            || !row.get("has_item").getAsBoolean()) {
                                                        continue;
                                                    }

                                                    if (!row.get("kind")
                                                                    .getAsString()
                                                                    .equals("block")
                                                            && !row.get("kind")
                                                                    .getAsString()
                                                                    .equals("item")) {
                                                        continue;
                                                    }

                                                    // Goes through the target id rather than
                                                    // CUSTOM_ITEMS, so preserved rows appear only if
                                                    // their target names a registered item.
                                                    Item item = resolveItem(entry.getKey());

                                                    // Air comes back when the target id is not a
                                                    // registered item, because the item registry
                                                    // defaults to air; such rows are dropped, like
                                                    // duplicates.
                                                    if (item == Items.AIR || !seen.add(item)) {
                                                        continue;
                                                    }

                                                    output.accept(item);
                                                }
                                            })
                                    .build());

    // Registers the crosswalk entries preserved as custom blocks and items.
    static {
        // Rows in any other mode are skipped here and are reachable only through resolveItem and
        // resolveBlock. The row object is captured by the suppliers, so later edits to the parsed
        // JSON would change what gets built.
        for (var entry : CROSSWALK.entrySet()) {
            JsonObject row = entry.getValue().getAsJsonObject();

            if (!row.get("mode").getAsString().equals("preserved_native_custom")) {
                continue;
            }

            String key = entry.getKey();
            // Read before the kind check, so every preserved row needs custom_factory even when
            // its kind is neither block nor item.
            String factory = row.get("custom_factory").getAsString();

            if (!row.get("kind").getAsString().equals("block")
                    && !row.get("kind")
                            .getAsString()
                            .equals("item")) {
                continue;
            }

            if (row.get("kind").getAsString().equals("block")) {
                // The row is passed whole so that createBlock can read hardness, sound, light and
                // the factory when the block register fires.
                var blockObject = BLOCKS.register(key, () -> createBlock(key, row));

                CUSTOM_BLOCKS.put(key, blockObject);

                if (row.get("has_item").getAsBoolean()) {
                    // The BlockItem supplier calls blockObject.get(), which relies on Forge
                    // filling the block registry before the item registry.
                    CUSTOM_ITEMS.put(
                            key,
                            ITEMS.register(
                                    key,
                                    () ->
                                            new BlockItem(
                                                    blockObject.get(),
                                                    LegacyFuelPreservation.properties(
                                                            key,
                                                            new Item.Properties().setId(ITEMS.key(key))))));
                }
            } else {
                // Item-only rows never enter CUSTOM_BLOCKS; createItem picks the item class from
                // the factory string.
                CUSTOM_ITEMS.put(key, ITEMS.register(key, () -> createItem(key, factory)));
            }
        }
    }

    public FuturePreservation(FMLJavaModLoadingContext context) {
        BusGroup modBusGroup = context.getModBusGroup();

        // Each deferred register only creates its entries once it is attached to the mod bus
        // group; a register that is left out here never fires, and any handle from it throws on
        // get.
        BLOCKS.register(modBusGroup);
        ITEMS.register(modBusGroup);
        ENTITIES.register(modBusGroup);
        MENUS.register(modBusGroup);
        TABS.register(modBusGroup);
        EFFECTS.register(modBusGroup);
        POTIONS.register(modBusGroup);
        FEATURE_TYPES.register(modBusGroup);
        BIOME_SOURCES.register(modBusGroup);
        GENERATORS.register(modBusGroup);
        // Listens on the global break-event bus, not the mod bus, since block breaking is a game
        // event.
        BlockEvent.BreakEvent.BUS.addListener(FuturePreservation::originalLeafStickDrop);

        LegacyInteractionPreservation.install();
        LegacyFuelPreservation.install();
        // A supplier is stored instead of the value because the block entity type exists only
        // after ENTITIES fires.
        WorldgenDataEntity.TYPE = WORLDGEN_ENTITY::get;
        LegacyWorldgen.register();
        FutureTridentNative.registerNative(modBusGroup);
        FutureRecipeIngredients.registerNative(modBusGroup);
        SOUNDS.register(modBusGroup);
        LegacyGameplayBlocks.register(context);
        LegacyGameplayBlocks.installHooks();
        // The server QA suites run once the server has started, only in a JVM started with the QA property.
        if (Boolean.getBoolean("hexxit26.legacy_preservation.qa")) {
            ServerStartedEvent.BUS.addListener(event -> java.util.List.<java.util.function.Consumer<net.minecraft.server.MinecraftServer>>of(
                    FuturePreservationChecks::runServer, RootGameplayChecks::runServer, LegacyGameplayChecks::runServer,
                    LegacyScaffoldDupeChecks::runServer, FutureRecipeAliasChecks::runServer, FutureTridentChecks::runServer,
                    WorldgenServerChecks::runServer, WorldgenNaturalChecks::runServer, WorldgenLifecycleChecks::begin)
                    .forEach(suite -> suite.accept(event.getServer())));
        }
    }

    public static JsonObject resource(String path) {
        // The path is resolved from the classpath root. A missing resource makes requireNonNull
        // throw NullPointerException with the path as message, and try-with-resources closes the
        // stream even when parsing fails.
        try (InputStream stream = Objects.requireNonNull(FuturePreservation.class.getResourceAsStream(path), path)) {
            // A top-level value that is not an object makes getAsJsonObject throw
            // IllegalStateException.
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    /**
     * Builds shared properties from the row first, then dispatches on custom_factory. The worldgen
     * and gameplay branches return before the factory-based tool requirement is added, so only the
     * row's requires_correct_tool flag applies to them.
     */
    private static Block createBlock(String key, JsonObject row) {
        String factory = row.get("custom_factory").getAsString();

        // Explosion resistance is the row value scaled by 0.6: original_set_resistance 10 gives
        // 6.0, while hardness passes through unchanged.
        var properties =
                BlockBehaviour.Properties.of()
                        .setId(BLOCKS.key(key))
                        .strength(
                                row.get("hardness").getAsFloat(),
                                row.get("original_set_resistance").getAsFloat() * 0.6F);

        if (row.get("requires_correct_tool").getAsBoolean()) {
            properties.requiresCorrectToolForDrops();
        }

        // The row holds a numeric index into the map-color table, not a color name.
        properties.mapColor(MapColor.byId(row.get("original_map_color_index").getAsInt()));

        // Only these twelve sound names are accepted; any other original_sound value makes the
        // lookup return null and requireNonNull throw while the block is built.
        properties.sound(
                Objects.requireNonNull(
                        Map.ofEntries(
                                        Map.entry("WOOD", SoundType.WOOD),
                                        Map.entry("GRAVEL", SoundType.GRAVEL),
                                        Map.entry("GRASS", SoundType.GRASS),
                                        Map.entry("STONE", SoundType.STONE),
                                        Map.entry("METAL", SoundType.METAL),
                                        Map.entry("GLASS", SoundType.GLASS),
                                        Map.entry("WOOL", SoundType.WOOL),
                                        Map.entry("SAND", SoundType.SAND),
                                        Map.entry("SNOW", SoundType.SNOW),
                                        Map.entry("LADDER", SoundType.LADDER),
                                        Map.entry("ANVIL", SoundType.ANVIL),
                                        Map.entry("SLIME_BLOCK", SoundType.SLIME_BLOCK))
                                .get(row.get("original_sound").getAsString())));

        // Every state of the block gets the same light level, and the lambda reads it from the row
        // on each call.
        properties.lightLevel(state -> row.get("original_light").getAsInt());

        if (row.get("original_opaque_false").getAsBoolean()) {
            properties.noOcclusion();
        }

        if (factory.equals("legacy_worldgen")) {
            return WorldgenBlock.create(properties, key, row);
        }

        // Checked after the worldgen factory and before every other factory, so a key owned by
        // LegacyGameplayBlocks ignores its custom_factory unless that factory is legacy_worldgen.
        if (LegacyGameplayBlocks.owns(key)) {
            return LegacyGameplayBlocks.createBlock(key, properties, row);
        }

        // These factories fall through to LegacyDecorBlock at the end, with the correct-tool
        // requirement forced on whatever the row says.
        if (factory.equals("decorative_stone")
                || factory.equals("legacy_half")
                || factory.equals("wall_flat")) {
            properties.requiresCorrectToolForDrops();
        }

        if (factory.equals("petrified_slab")) {
            return new SlabBlock(properties.requiresCorrectToolForDrops());
        }

        if (factory.equals("petrified_double")) {
            return new Block(properties.requiresCorrectToolForDrops());
        }

        if (factory.equals("wall_smart")) {
            return new WallBlock(properties.requiresCorrectToolForDrops());
        }

        if (factory.equals("smithing")) {
            return new LegacySmithingBlock(properties, row);
        }

        // The light setter here replaces original_light for every campfire factory. Keys starting
        // with unlit, and oldcampfire itself, give 0; any other campfire key gives 15. For
        // example, unlitcampfire gives 0.
        if (factory.startsWith("campfire")) {
            return new LegacyCampfireBlock(
                    properties.lightLevel(state -> !key.startsWith("unlit") && !key.equals("oldcampfire") ? 15 : 0),
                    row,
                    key);
        }

        // Any factory not matched above, including unknown strings, ends here as a plain
        // decorative block.
        return new LegacyDecorBlock(properties, row);
    }

    /**
     * Every branch starts from properties already passed through
     * LegacyFuelPreservation.properties; factories that match no branch get a plain Item with just
     * those properties.
     */
    private static Item createItem(String key, String factory) {
        Item.Properties properties =
                LegacyFuelPreservation.properties(key, new Item.Properties().setId(ITEMS.key(key)));

        if (factory.equals("legacy_armor")) {
            return LegacyArmorItems.create(key, properties);
        }

        if (factory.equals("legacy_fungus_stick")) {
            return new LegacyFungusStickItem(properties);
        }

        if (factory.equals("legacy_record")) {
            // The jukebox song is named by key only, so it must exist as a futureminecraf:pigstep
            // jukebox song when a disc is played; the item itself is registered without it.
            return new Item(
                    properties
                            .stacksTo(1)
                            .rarity(Rarity.RARE)
                            .jukeboxPlayable(
                                    ResourceKey.create(
                                            Registries.JUKEBOX_SONG,
                                            Identifier.parse("futureminecraf:pigstep"))));
        }

        if (factory.equals("legacy_trident")) {
            return FutureTridentNative.createItem(properties);
        }

        if (factory.equals("legacy_honey")) {
            // A drink-style consumable taking 1.6 seconds, edible even when the hunger bar is
            // full; nutrition 6 with saturation modifier 0.3.
            return new LegacyHoneyBottle(
                    properties
                            .stacksTo(64)
                            .food(
                                    new FoodProperties.Builder()
                                            .nutrition(6)
                                            .saturationModifier(0.3F)
                                            .alwaysEdible()
                                            .build(),
                                    Consumables.defaultDrink()
                                            .consumeSeconds(1.6F)
                                            .build()));
        }

        if (factory.equals("legacy_berry_food")) {
            // The one-argument food overload is used here, so berries keep the default eating
            // consumable, while kelp below sets a faster 0.8-second consume time.
            return new LegacyFoodItem(
                    properties.food(
                            new FoodProperties.Builder()
                                    .nutrition(2)
                                    .saturationModifier(0.3F)
                                    .build()),
                    false);
        }

        if (factory.equals("legacy_kelp_food")) {
            return new LegacyFoodItem(
                    properties.food(
                            new FoodProperties.Builder()
                                    .nutrition(1)
                                    .saturationModifier(0.6F)
                                    .build(),
                            Consumables.defaultFood()
                                    .consumeSeconds(0.8F)
                                    .build()),
                    false);
        }

        if (factory.equals("legacy_stew")) {
            // Precondition: STEWS must have an entry for this key, or getAsJsonObject returns null
            // and the next line throws.
            JsonObject stew = STEWS.getAsJsonObject(key);

            // The effect id must name a registered mob effect; otherwise orElseThrow fails item
            // construction.
            Holder.Reference<MobEffect> effect =
                    BuiltInRegistries.MOB_EFFECT
                            .get(Identifier.parse(stew.get("effect").getAsString()))
                            .orElseThrow();

            Consumable consumable =
                    Consumables.defaultFood()
                            .onConsume(
                                    new ApplyStatusEffectsConsumeEffect(
                                            new MobEffectInstance(
                                                    effect,
                                                    stew.get("duration").getAsInt(),
                                                    stew.get("amplifier").getAsInt())))
                            .build();

            // Stews stack to one and apply the configured status effect when eaten, through the
            // consumable built above.
            return new LegacyFoodItem(
                    properties.stacksTo(1)
                            .food(
                                    new FoodProperties.Builder()
                                            .nutrition(6)
                                            .saturationModifier(7.2F)
                                            .alwaysEdible()
                                            .build(),
                                    consumable),
                    true);
        }

        // All legacy tool factories share one material with diamond-level mining, 2031 durability
        // and enchantability 15, repaired by items in the repairs_legacy_netherite tag. Only speed
        // and damage bonus vary with the suffix.
        if (factory.startsWith("legacy_tool_")) {
            var repair =
                    TagKey.create(
                            Registries.ITEM,
                            Identifier.parse("futureminecraf:repairs_legacy_netherite"));

            // Swords get mining speed 0 because their speed comes from the sword setter, not from
            // the material.
            float speed =
                    factory.endsWith("hoe")
                            ? 4F
                            : factory.endsWith("sword") ? 0F : 10F;

            // Uses equals for the axe, because pickaxe also ends in axe; a pickaxe therefore gets
            // bonus 4 and the axe 9.
            float damage =
                    factory.equals("legacy_tool_axe")
                            ? 9F
                            : factory.endsWith("hoe") ? 3F : 4F;

            var material =
                    new ToolMaterial(
                            BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
                            2031,
                            speed,
                            damage,
                            15,
                            repair);

            // Pickaxe is tested before axe for the same suffix overlap; if the order were swapped,
            // every pickaxe would be built as an axe. Each setter adds its first number to the
            // material bonus: an axe gets 0 + 9 = 9 attack damage, a hoe -3 + 3 = 0, a sword 3 + 4
            // = 7.
            if (factory.endsWith("pickaxe")) {
                properties.pickaxe(material, 1F, -2.8F);
            } else if (factory.endsWith("shovel")) {
                properties.shovel(material, 1.5F, -3F);
            } else if (factory.endsWith("axe")) {
                properties.axe(material, 0F, -3F);
            } else if (factory.endsWith("hoe")) {
                properties.hoe(material, -3F, 0F);
            } else {
                properties.sword(material, 3F, -2.4F);
            }

            return new Item(properties);
        }

        return new Item(properties);
    }

    /**
     * Runs on every block break. Client-side levels are ignored so the stick is spawned only once,
     * by the server.
     */
    private static void originalLeafStickDrop(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockState state = event.getState();

        // Only these four leaf types qualify. nextDouble is uniform in [0, 1), so the test passes
        // about one break in twenty, and the stick is dropped in addition to the block's normal
        // loot.
        if ((state.is(Blocks.OAK_LEAVES)
                        || state.is(Blocks.SPRUCE_LEAVES)
                        || state.is(Blocks.BIRCH_LEAVES)
                        || state.is(Blocks.JUNGLE_LEAVES))
                && level.getRandom().nextDouble() < 0.05D) {
            Block.popResource(level, event.getPos(), new ItemStack(Items.STICK));
        }
    }

    /**
     * Unknown crosswalk ids throw IllegalArgumentException. A known id whose target is not a
     * registered item returns air, because the item registry has air as its default, and callers
     * such as the tab filter treat that as absent.
     */
    public static Item resolveItem(String id) {
        JsonObject row = CROSSWALK.getAsJsonObject(id);

        if (row == null) {
            throw new IllegalArgumentException(id);
        }

        return BuiltInRegistries.ITEM.getValue(
                Identifier.parse(row.get("target").getAsString()));
    }

    /**
     * Same lookup as resolveItem but against the block registry, so an unregistered target gives
     * air.
     */
    public static Block resolveBlock(String id) {
        JsonObject row = CROSSWALK.getAsJsonObject(id);

        if (row == null) {
            throw new IllegalArgumentException(id);
        }

        return BuiltInRegistries.BLOCK.getValue(
                Identifier.parse(row.get("target").getAsString()));
    }
}
