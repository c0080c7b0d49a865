/*
 * Mod entry point that declares every deferred register under the abyssalcraft namespace, fills
 * them from the static initializer, and attaches them and the rest of the mod's setup to the mod
 * bus. Static fields are initialized in textual order, so the registers declared at the top exist
 * before the static block uses them. Every RegistryObject supplier runs later, when Forge fires
 * that registry's event. Item and block-entity suppliers call get() on blocks, so they rely on
 * blocks being registered first. The constructor runs after class initialization, attaches the
 * registers to the bus and adds the server listeners.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("abyssalcraft")
public final class NativeAbyssalPort {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            "abyssalcraft");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS,
            "abyssalcraft");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister
            .create(ForgeRegistries.BLOCK_ENTITY_TYPES, "abyssalcraft");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU,
            "abyssalcraft");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister
            .create(Registries.CREATIVE_MODE_TAB, "abyssalcraft");
    /**
     * The tab's icon is the first registered book, so NativeEnergyRules.BOOKS is expected to have
     * at least one entry. The lambda reads BOOKS only when the tab is built, which is after the
     * static block has filled it, even though BOOKS is declared further down.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("abyssalcraft",
            () -> CreativeModeTab.builder().title(Component.translatable("itemGroup.abyssalcraft"))
            .icon(() -> new ItemStack(NativeAbyssalPort.BOOKS.get(0).get()))
            .displayItems((parameters, output) -> creativeItems().forEach(output::accept)).build());

    /**
     * Builds the tab's contents from every entry in ITEMS. Tiered energy blocks are expanded into
     * one stack per tier, and every other item gets a single default stack. The returned list is
     * unmodifiable.
     */
    public static List<ItemStack> creativeItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (RegistryObject<Item> registered : ITEMS.getEntries()) {
            Item item = registered.get();
            // Tiered energy blocks get one creative stack per energy tier
            if (BuiltInRegistries.ITEM.getKey(item).getPath().startsWith("tiered")
                    && item instanceof NativeEnergyBlockItem) {
                for (NativeEnergyTier tier : NativeEnergyTier.values()) {
                    ItemStack stack = new ItemStack(item);
                    // Each stack carries a block-state component that sets
                    // NativeEnergyBankBlock.DIMENSION to the tier. Each of the four tiered items
                    // therefore yields as many stacks as NativeEnergyTier has constants.
                    stack.set(DataComponents.BLOCK_STATE,
                            BlockItemStateProperties.EMPTY.with(NativeEnergyBankBlock.DIMENSION, tier));
                    stacks.add(stack);
                }
            } else {
                stacks.add(new ItemStack(item));
            }
        }
        return List.copyOf(stacks);
    }

    /**
     * The menu shares its id with the energy bank block. Instances are built through
     * NativeEnergyBankMenu's constructor reference, under the default feature flags.
     */
    public static final RegistryObject<MenuType<NativeEnergyBankMenu>> BANK_MENU = MENUS.register("energycontainer",
            () -> new MenuType<>(NativeEnergyBankMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final DeferredRegister<MapCodec<? extends Feature>> FEATURE_TYPES = DeferredRegister
            .create(Registries.FEATURE_TYPE, "abyssalcraft");
    /**
     * The feature and biome-modifier entries register the codecs held by those classes, under the
     * ids protected_ore and filtered_features.
     */
    public static final RegistryObject<MapCodec<NativeProtectedOreFeature>> PROTECTED_ORE = FEATURE_TYPES.register(
            "protected_ore", () -> NativeProtectedOreFeature.CODEC);
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_TYPES = DeferredRegister
            .create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "abyssalcraft");
    public static final RegistryObject<MapCodec<NativeFilteredBiomeModifier>> FILTERED_BIOME_FEATURES =
            BIOME_MODIFIER_TYPES.register("filtered_features", () -> NativeFilteredBiomeModifier.CODEC);
    /**
     * Filled in the static block with one entry per element of NativeEnergyRules.BOOKS. The list
     * stays mutable, and its first entry supplies the tab icon.
     */
    public static final List<RegistryObject<Item>> BOOKS = new ArrayList<>();
    public static final RegistryObject<Item> CORALIUM_GEM;
    public static final List<RegistryObject<Item>> CORALIUM_CLUSTERS;
    public static final List<RegistryObject<Item>> SHADOW_ITEMS;
    public static final RegistryObject<Block> DARKSTONE;
    public static final RegistryObject<Block> DARKSTONE_COBBLE;
    public static final RegistryObject<Block> MONOLITH_STONE;
    public static final RegistryObject<Block> CORALIUM_ORE;
    public static final RegistryObject<Block> DEEPSLATE_CORALIUM_ORE;
    public static final RegistryObject<Block> CORALIUM_STONE;
    public static final RegistryObject<Item> CORALIUM_PEARL;
    public static final RegistryObject<Item> TRANSMUTATION_GEM;
    public static final RegistryObject<Block> BANK;
    public static final RegistryObject<Block> TIERED_BANK;
    public static final RegistryObject<Item> BANK_ITEM;
    public static final RegistryObject<Item> TIERED_BANK_ITEM;
    public static final RegistryObject<BlockEntityType<NativeEnergyBankEntity>> BANK_ENTITY;
    public static final RegistryObject<Block> ALTAR;
    public static final RegistryObject<Block> PEDESTAL;
    public static final RegistryObject<Item> ALTAR_ITEM;
    public static final RegistryObject<Item> PEDESTAL_ITEM;
    public static final RegistryObject<BlockEntityType<NativeOfferingEntity>> OFFERING_ENTITY;
    public static final RegistryObject<Block> COLLECTOR;
    public static final RegistryObject<Block> TIERED_COLLECTOR;
    public static final RegistryObject<Block> ENERGY_PEDESTAL;
    public static final RegistryObject<Block> TIERED_ENERGY_PEDESTAL;
    public static final RegistryObject<BlockEntityType<NativeEnergyNodeEntity>> NODE_ENTITY;
    public static final RegistryObject<Block> RELAY;
    public static final RegistryObject<Block> TIERED_RELAY;
    public static final RegistryObject<BlockEntityType<NativeEnergyRelayEntity>> RELAY_ENTITY;
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES;
    public static final List<RegistryObject<EntityType<NativeShadowMob>>> SHADOW_TYPES;

    /**
     * Registers a plain stone block and its item under the same id, with hardness and resistance
     * taken from the stones section of NativeEnergyProgression.RULES. The JSON entry is looked up
     * when stone is called, but its two numbers are read only when the block supplier runs. An id
     * absent from the rules therefore fails only at block registration.
     */
    private static RegistryObject<Block> stone(String id) {
        var properties = NativeEnergyProgression.RULES.getAsJsonObject("stones").getAsJsonObject(id);
        var block = BLOCKS.register(id, () -> new Block(BlockBehaviour.Properties.of()
                .setId(BLOCKS.key(id)).strength(properties.get("hardness").getAsFloat(),
                        properties.get("resistance").getAsFloat()).requiresCorrectToolForDrops()));
        // The item supplier calls block.get(), so the item can be built only after the block
        // registry has been filled.
        ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties().setId(ITEMS.key(id))));
        return block;
    }

    /**
     * Registers an ore that drops a uniformly random amount of experience from minimumXp to
     * maximumXp, inclusive, with blast resistance fixed at 6. For example, coraliumstone drops 2
     * to 5 points, and the two coralium ores drop 0 to 2.
     */
    private static RegistryObject<Block> ore(String id, float hardness, int minimumXp, int maximumXp) {
        RegistryObject<Block> block = BLOCKS.register(id, () -> new DropExperienceBlock(UniformInt.of(minimumXp, maximumXp),
                BlockBehaviour.Properties.of().setId(BLOCKS.key(id)).strength(hardness, 6F)
                        .requiresCorrectToolForDrops()));
        ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties().setId(ITEMS.key(id))));
        return block;
    }

    /**
     * Registers an energy node block, passing the pedestal and tiered flags straight to
     * NativeEnergyNodeBlock, together with a NativeEnergyBlockItem. The tiered ids start with
     * tiered, so those items are split into per-tier creative stacks.
     */
    private static RegistryObject<Block> node(String id, boolean pedestal, boolean tiered) {
        RegistryObject<Block> block = BLOCKS.register(id, () -> new NativeEnergyNodeBlock(BlockBehaviour.Properties.of()
                .setId(BLOCKS.key(id)).strength(6F, 12F).requiresCorrectToolForDrops().noOcclusion(),
                pedestal, tiered));
        ITEMS.register(id, () -> new NativeEnergyBlockItem(block.get(),
                new Item.Properties().setId(ITEMS.key(id))));
        return block;
    }

    /**
     * Relays follow the same pattern as node: a NativeEnergyRelayBlock with the tiered flag, plus
     * a NativeEnergyBlockItem, so tieredenergyrelay is expanded per tier in the tab.
     */
    private static RegistryObject<Block> relay(String id, boolean tiered) {
        RegistryObject<Block> block = BLOCKS.register(id, () -> new NativeEnergyRelayBlock(BlockBehaviour.Properties.of()
                .setId(BLOCKS.key(id)).strength(6F, 12F).requiresCorrectToolForDrops().noOcclusion(), tiered));
        ITEMS.register(id, () -> new NativeEnergyBlockItem(block.get(),
                new Item.Properties().setId(ITEMS.key(id))));
        return block;
    }

    static {
        // Books are registered first, so BOOKS.get(0) is the first element of
        // NativeEnergyRules.BOOKS. Each item receives its book entry alongside its properties.
        for (var book : NativeEnergyRules.BOOKS) {
            BOOKS.add(ITEMS.register(book.id(), () -> new NativeNecronomiconItem(
                    new Item.Properties().setId(ITEMS.key(book.id())), book)));
        }
        CORALIUM_GEM = ITEMS.register("coralium", () -> new Item(
                new Item.Properties().setId(ITEMS.key("coralium"))));
        CORALIUM_CLUSTERS = new ArrayList<>();
        // Produces ccluster2 through ccluster9, eight items that stack to 16. currentTier is an
        // effectively final copy, because a lambda can only capture effectively final locals and
        // the loop counter keeps changing.
        for (int tier = 2; tier <= 9; tier++) {
            int currentTier = tier;
            CORALIUM_CLUSTERS.add(ITEMS.register("ccluster" + tier, () -> new Item(
                    new Item.Properties().setId(ITEMS.key("ccluster" + currentTier)).stacksTo(16))));
        }
        SHADOW_ITEMS = new ArrayList<>();
        // The enhanced-for variable is fresh on each iteration, so the lambda can capture it
        // directly.
        for (var id : List.of("shadowfragment", "shadowshard", "shadowgem")) {
            SHADOW_ITEMS.add(ITEMS.register(id, () -> new Item(
                    new Item.Properties().setId(ITEMS.key(id)))));
        }
        // These ids live in the abyssalcraft namespace, so cobblestone does not clash with the
        // vanilla block of the same path.
        DARKSTONE = stone("darkstone");
        DARKSTONE_COBBLE = stone("cobblestone");
        MONOLITH_STONE = stone("monolithstone");
        CORALIUM_ORE = ore("coraliumore", 3F, 0, 2);
        DEEPSLATE_CORALIUM_ORE = ore("deepslate_coralium_ore", 4.5F, 0, 2);
        CORALIUM_STONE = ore("coraliumstone", 3F, 2, 5);
        CORALIUM_PEARL = ITEMS.register("cpearl", () -> new Item(
                new Item.Properties().setId(ITEMS.key("cpearl"))));
        TRANSMUTATION_GEM = ITEMS.register("transmutationgem", () -> new NativeTransmutationGemItem(
                new Item.Properties().setId(ITEMS.key("transmutationgem"))));
        // The bank and the tiered bank share NativeEnergyBankBlock and differ only in the final
        // boolean. Their items are NativeEnergyBlockItems, so only tieredenergycontainer is split
        // into tier stacks.
        BANK = BLOCKS.register("energycontainer", () -> new NativeEnergyBankBlock(
                BlockBehaviour.Properties.of().setId(BLOCKS.key("energycontainer")).strength(6F, 12F)
                        .requiresCorrectToolForDrops().noOcclusion(), false));
        TIERED_BANK = BLOCKS.register("tieredenergycontainer", () -> new NativeEnergyBankBlock(
                BlockBehaviour.Properties.of().setId(BLOCKS.key("tieredenergycontainer")).strength(6F, 12F)
                        .requiresCorrectToolForDrops().noOcclusion(), true));
        BANK_ITEM = ITEMS.register("energycontainer", () -> new NativeEnergyBlockItem(BANK.get(),
                new Item.Properties().setId(ITEMS.key("energycontainer"))));
        TIERED_BANK_ITEM = ITEMS.register("tieredenergycontainer", () -> new NativeEnergyBlockItem(
                TIERED_BANK.get(), new Item.Properties().setId(ITEMS.key("tieredenergycontainer"))));
        // One block-entity type serves both bank blocks. Its id, energy_container, differs from
        // the block id, which is allowed because block-entity types and blocks live in separate
        // registries.
        BANK_ENTITY = ENTITIES.register("energy_container", () -> new BlockEntityType<>(
                NativeEnergyBankEntity::new, java.util.Set.of(BANK.get(), TIERED_BANK.get())));
        // The altar and the pedestal share NativeOfferingBlock and are told apart by the true or
        // false flag. Both use plain BlockItems, with no tier handling.
        ALTAR = BLOCKS.register("ritualaltar", () -> new NativeOfferingBlock(
                BlockBehaviour.Properties.of().setId(BLOCKS.key("ritualaltar")).strength(6F, 12F)
                        .requiresCorrectToolForDrops().noOcclusion(), true));
        PEDESTAL = BLOCKS.register("ritualpedestal", () -> new NativeOfferingBlock(
                BlockBehaviour.Properties.of().setId(BLOCKS.key("ritualpedestal")).strength(6F, 12F)
                        .requiresCorrectToolForDrops().noOcclusion(), false));
        ALTAR_ITEM = ITEMS.register("ritualaltar", () -> new BlockItem(ALTAR.get(),
                new Item.Properties().setId(ITEMS.key("ritualaltar"))));
        PEDESTAL_ITEM = ITEMS.register("ritualpedestal", () -> new BlockItem(PEDESTAL.get(),
                new Item.Properties().setId(ITEMS.key("ritualpedestal"))));
        OFFERING_ENTITY = ENTITIES.register("ritual_offering", () -> new BlockEntityType<>(
                NativeOfferingEntity::new, java.util.Set.of(ALTAR.get(), PEDESTAL.get())));
        COLLECTOR = node("energycollector", false, false);
        TIERED_COLLECTOR = node("tieredenergycollector", false, true);
        ENERGY_PEDESTAL = node("energypedestal", true, false);
        TIERED_ENERGY_PEDESTAL = node("tieredenergypedestal", true, true);
        // All four node variants, the collector and the pedestal in plain and tiered form, share
        // the energy_node block-entity type.
        NODE_ENTITY = ENTITIES.register("energy_node", () -> new BlockEntityType<>(
                NativeEnergyNodeEntity::new, java.util.Set.of(COLLECTOR.get(), TIERED_COLLECTOR.get(),
                        ENERGY_PEDESTAL.get(), TIERED_ENERGY_PEDESTAL.get())));
        RELAY = relay("energyrelay", false);
        TIERED_RELAY = relay("tieredenergyrelay", true);
        RELAY_ENTITY = ENTITIES.register("energy_relay", () -> new BlockEntityType<>(
                NativeEnergyRelayEntity::new, java.util.Set.of(RELAY.get(), TIERED_RELAY.get())));
        // ENTITY_TYPES is created here rather than at its declaration, but still before the loop
        // that registers into it. The constructor later attaches it to the bus along with the
        // other registers.
        ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "abyssalcraft");
        SHADOW_TYPES = new ArrayList<>();
        // Three shadow mob sizes, each with its own spawn egg
        for (int size = 0; size < 3; size++) {
            int index = size;
            // index picks the id and the matching hitbox from parallel arrays: 0 gives
            // shadowcreature at 0.5 wide by 1.0 tall, 1 gives shadowmonster at 0.6 by 1.8, and 2
            // gives shadowbeast at 1.0 by 2.8.
            var id = List.of("shadowcreature", "shadowmonster", "shadowbeast").get(index);
            // The types are fire-immune monsters, tracked by clients within range 8 and updated
            // every 3 ticks. build receives the registry key, so each type is tied to its own id.
            var type = ENTITY_TYPES.register(id, () -> EntityType.Builder.of(NativeShadowMob::new,
                    MobCategory.MONSTER).sized(new float[]{0.5F, 0.6F, 1.0F}[index],
                            new float[]{1.0F, 1.8F, 2.8F}[index]).fireImmune().clientTrackingRange(8)
                            .updateInterval(3).build(ENTITY_TYPES.key(id)));
            SHADOW_TYPES.add(type);
            // Each egg id is the mob id with _spawn_egg appended, and the egg is bound to that
            // mob's type through type.get().
            ITEMS.register(id + "_spawn_egg", () -> new SpawnEggItem(new Item.Properties()
                    .setId(ITEMS.key(id + "_spawn_egg")).spawnEgg(type.get())));
        }
    }

    /**
     * Runs after the static initializer, so every register is already populated. It calls the
     * setup of the other Native classes and registers two COMMON config files. It then attaches
     * each DeferredRegister to the mod bus group, so their entries are created when the registry
     * events fire.
     */
    public NativeAbyssalPort(FMLJavaModLoadingContext context) {
        NativeDarklandsBootstrap.register(context);
        NativeDarklands.register(context.getModBusGroup());
        NativeShoggoths.register();
        NativeWasteland.register(context.getModBusGroup());
        context.registerConfig(ModConfig.Type.COMMON, NativeShoggothConfig.SPEC,
                "abyssalcraft-shoggoths.toml");
        NativeCatalystRules.register();
        NativeShadowEvents.register();
        context.registerConfig(ModConfig.Type.COMMON, NativeShadowConfig.SPEC, "abyssalcraft-native.toml");
        var bus = context.getModBusGroup();
        // Effects and sounds come from registers owned by other classes and are attached to the
        // same bus.
        NativeCoraliumPlague.EFFECTS.register(bus);
        NativeShadowSounds.SOUNDS.register(bus);
        ITEMS.register(bus);
        BLOCKS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        TABS.register(bus);
        ENTITY_TYPES.register(bus);
        FEATURE_TYPES.register(bus);
        BIOME_MODIFIER_TYPES.register(bus);
        // The ritual install step runs before every server start, so it repeats for each world
        // opened in one game session.
        ServerAboutToStartEvent.BUS.addListener(event -> NativeOriginalRituals.install());
        // Boolean.getBoolean returns true only when the named JVM system property equals true,
        // ignoring case. When the property is unset, these listeners are never added, so no extra
        // per-tick work happens by default.
        if (Boolean.getBoolean("hexxit26.abyssal.client.qa")) {
            TickEvent.ServerTickEvent.Post.BUS.addListener(tick -> NativeAltarLiveChecks.tick(
                    tick.server()));
        }
        // With this property set, the energy checks start once the server has started and then run
        // after every server tick.
        if (Boolean.getBoolean("hexxit26.abyssal.energy.qa")) {
            ServerStartedEvent.BUS.addListener(event -> NativeEnergyChecks.start(event.getServer()));
            TickEvent.ServerTickEvent.Post.BUS.addListener(tick -> NativeEnergyChecks.tick(
                    tick.server()));
        }
    }
}
