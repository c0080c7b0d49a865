/*
 * Declares the wasteland content: dimension key, chunk generator codec, liquid coralium fluids,
 * blocks, ores, plants, items, portal, key and world features. Fluids and generators go into
 * registers owned here. Blocks, items and features go into NativeAbyssalPort's shared registers
 * through the block()/item() helpers, which reuse an existing entry with the same id. register()
 * attaches the local registers, adds the oblivion catalyst ritual once the server starts, and
 * enables checks behind a system property.
 */
package hu.belnevik.abyssal.forge;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class NativeWasteland {
    /**
     * Dimension key that sand compares against, so fusing happens only inside the wasteland.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION, Identifier.parse("abyssalcraft:abyssal_wasteland"));
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS = DeferredRegister.create(Registries.CHUNK_GENERATOR, "abyssalcraft");
    /**
     * Exposes the generator's codec under the abyssal_wasteland id so dimension data can name this
     * generator.
     */
    public static final RegistryObject<MapCodec<NativeWastelandGenerator>> GENERATOR = GENERATORS.register("abyssal_wasteland", () -> NativeWastelandGenerator.CODEC);
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "abyssalcraft");
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "abyssalcraft");
    public static final RegistryObject<FluidType> CORALIUM_TYPE = FLUID_TYPES.register("liquidcoralium", NativeWastelandFluidType::new);
    /**
     * Source and flowing fluids each build their own properties. These name each other through
     * RegistryObjects, so the links resolve only after registration.
     */
    public static final RegistryObject<FlowingFluid> CORALIUM = FLUIDS.register("liquidcoralium", () -> new ForgeFlowingFluid.Source(fluidProperties()));
    public static final RegistryObject<FlowingFluid> FLOWING_CORALIUM = FLUIDS.register("flowing_liquidcoralium", () -> new ForgeFlowingFluid.Flowing(fluidProperties()));
    public static final RegistryObject<Block> STONE = stone("abystone", 1.80F, 12.0F);
    public static final RegistryObject<Block> COBBLE = stone("abyssal_cobblestone", 2.60F, 12.0F);
    public static final RegistryObject<Block> DARK_BRICK = stone("darkstone_brick", 1.65F, 12.0F);
    public static final RegistryObject<Block> CHISELED_BRICK = stone("darkstone_brick_chiseled", 1.65F, 12.0F);
    /**
     * On a random tick inside the wasteland, with a 1 in 10 chance, the sand turns into fused
     * sand. The space above must hold no fluid and no solid-rendering block. UPDATE_ALL both updates
     * neighbours and sends the change to clients.
     */
    public static final RegistryObject<Block> SAND = block("abyssalsand", properties -> new Block(properties) {
        @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (level.dimension().equals(DIMENSION) && random.nextInt(10) == 0 && level.getFluidState(pos.above()).isEmpty() && !level.getBlockState(pos.above()).isSolidRender()) level.setBlock(pos, FUSED_SAND.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }, BlockBehaviour.Properties.ofFullCopy(Blocks.SAND).strength(0.5F, 2.5F).randomTicks());
    public static final RegistryObject<Block> FUSED_SAND = block("fusedabyssalsand", Block::new, BlockBehaviour.Properties.ofFullCopy(Blocks.SAND).strength(0.5F, 2.5F));
    /**
     * Thistle emits light 7 and thorn none; both come from the plant() helper.
     */
    public static final RegistryObject<Block> THISTLE = plant("luminousthistle", 7);
    public static final RegistryObject<Block> THORN = plant("wastelandsthorn", 0);
    /**
     * Experience drops are a uniform inclusive range, so coralium ore gives 0–2 and diamond ore
     * gives 3–7.
     */
    public static final RegistryObject<Block> CORALIUM_ORE = ore("abycorore", 3.0F, 6.0F, 0, 2);
    public static final RegistryObject<Block> IRON_ORE = stone("abyiroore", 3.0F, 6.0F);
    public static final RegistryObject<Block> GOLD_ORE = stone("abygolore", 5.0F, 10.0F);
    public static final RegistryObject<Block> DIAMOND_ORE = ore("abydiaore", 5.0F, 10.0F, 3, 7);
    public static final RegistryObject<Block> NITRE_ORE = ore("abynitore", 3.0F, 6.0F, 0, 2);
    public static final RegistryObject<Block> TIN_ORE = stone("abytinore", 3.0F, 6.0F);
    public static final RegistryObject<Block> COPPER_ORE = stone("abycopore", 3.0F, 6.0F);
    public static final RegistryObject<Block> PEARL_ORE = ore("abypcorore", 8.0F, 10.0F, 2, 5);
    public static final RegistryObject<Block> LIQUIFIED_ORE = stone("abylcorore", 10.0F, 12.0F);
    public static final RegistryObject<Item> NITRE = item("nitre");
    public static final RegistryObject<Item> TIN = item("tiningot");
    public static final RegistryObject<Item> REFINED_CORALIUM = item("cingot");
    public static final RegistryObject<Item> SHARD = item("oblivionshard");
    public static final RegistryObject<Item> CATALYST = item("oc");
    /**
     * Alias to the plague effect registered in NativeCoraliumPlague.
     */
    public static final RegistryObject<MobEffect> PLAGUE = NativeCoraliumPlague.PLAGUE;
    /**
     * Liquid coralium's block copies water's behaviour, glows at full light 15, and takes the
     * liquid's strength values.
     */
    public static final RegistryObject<LiquidBlock> CORALIUM_BLOCK = NativeAbyssalPort.BLOCKS.register("cwater", () -> new NativeWastelandLiquid(CORALIUM, BlockBehaviour.Properties.ofFullCopy(Blocks.WATER).setId(NativeAbyssalPort.BLOCKS.key("cwater")).lightLevel(state -> 15).strength(100.0F, 500.0F)));
    /**
     * A bucket of liquid coralium stacks to one and leaves an empty bucket behind when used in
     * crafting.
     */
    public static final RegistryObject<Item> CORALIUM_BUCKET = NativeAbyssalPort.ITEMS.register("coralium_bucket", () -> new BucketItem(CORALIUM, new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("coralium_bucket")).stacksTo(1).craftRemainder(Items.BUCKET)));
    /**
     * Strength -1 makes the portal unbreakable by hand, and the huge resistance keeps explosions
     * from removing it.
     */
    public static final RegistryObject<Block> PORTAL = NativeAbyssalPort.BLOCKS.register("abyportal", () -> new NativeWastelandPortal(BlockBehaviour.Properties.of().setId(NativeAbyssalPort.BLOCKS.key("abyportal")).noCollision().noOcclusion().strength(-1.0F, 3_600_000.0F).lightLevel(state -> 11)));
    public static final RegistryObject<Item> KEY = NativeAbyssalPort.ITEMS.register("gatewaykey", () -> new NativeWastelandKey(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("gatewaykey")).stacksTo(1)));
    public static final RegistryObject<MapCodec<NativeWastelandOres>> ORES = NativeAbyssalPort.FEATURE_TYPES.register("wasteland_ores", () -> NativeWastelandOres.CODEC);
    public static final RegistryObject<MapCodec<NativeWastelandLakes>> LAKES = NativeAbyssalPort.FEATURE_TYPES.register("wasteland_lakes", () -> NativeWastelandLakes.CODEC);
    public static final RegistryObject<MapCodec<NativeWastelandVegetation>> VEGETATION = NativeAbyssalPort.FEATURE_TYPES.register("wasteland_vegetation", () -> NativeWastelandVegetation.CODEC);

    /**
     * Blocks and items are not registered here: they live in NativeAbyssalPort's registers.
     */
    public static void register(BusGroup modBus) {
        GENERATORS.register(modBus);
        FLUIDS.register(modBus);
        FLUID_TYPES.register(modBus);
        // The ritual is added after the server starts, when SHARD and CATALYST are resolvable.
        ServerStartedEvent.BUS.addListener(_event -> installRitual());
        // The check suites run only when the JVM system property is true; absent or any other
        // value skips them.
        if (Boolean.getBoolean("hexxit26.abyssal.wasteland.qa")) {
            NativeGatewayDamageChecks.register();
            NativeWastelandChecks.register();
            NativeWastelandTravelChecks.register();
            NativeGatewayCraftChecks.register();
        }
    }

    /**
     * Adds the oblivion catalyst ritual unless one with that id already exists, so repeated server
     * starts do not register it twice. The offerings alternate redstone and oblivion shard four
     * times, eight in all. An ender eye is the central item and the catalyst the result.
     */
    private static void installRitual() {
        Identifier id = Identifier.parse("abyssalcraft:oblivion_catalyst");
        if (NativeRitualRegistry.get(id) != null) return;
        ArrayList offerings = new ArrayList<>();
        for (int index = 0; index < 4; index++) {
            offerings.add(NativeRitualIngredients.exact(new ItemStack(Items.REDSTONE)));
            offerings.add(NativeRitualIngredients.exact(new ItemStack(SHARD.get())));
        }
        NativeRitualSpec spec = new NativeRitualSpec(id, 0, Optional.empty(), 5_000.0F, offerings, Optional.of(NativeRitualIngredients.exact(new ItemStack(Items.ENDER_EYE))), false, false, false);
        NativeRitualRegistry.register(new NativeRitualDefinition(spec, new ItemStack(CATALYST.get()), List.of(), player -> true, true));
    }

    /**
     * Shared settings for both coralium fluids. The source, flowing fluid, block and bucket all
     * link here, so all four must be registered. Tick rate 5, a drop of one level per block, and a
     * slope search of 4 blocks decide how far and how fast it spreads.
     */
    public static ForgeFlowingFluid.Properties fluidProperties() {
        return new ForgeFlowingFluid.Properties(CORALIUM_TYPE, CORALIUM, FLOWING_CORALIUM).block(CORALIUM_BLOCK).bucket(CORALIUM_BUCKET).tickRate(5).levelDecreasePerBlock(1).slopeFindDistance(4).explosionResistance(500.0F);
    }

    /**
     * Plain stone-like block that drops only with the correct tool.
     */
    private static RegistryObject<Block> stone(String name, float hardness, float resistance) {
        return block(name, Block::new, BlockBehaviour.Properties.of().strength(hardness, resistance).requiresCorrectToolForDrops());
    }

    /**
     * Ore variant that also drops experience in the given inclusive range.
     */
    private static RegistryObject<Block> ore(String name, float hardness, float resistance, int minimumExperience, int maximumExperience) {
        return block(name, properties -> new DropExperienceBlock(UniformInt.of(minimumExperience, maximumExperience), properties), BlockBehaviour.Properties.of().strength(hardness, resistance).requiresCorrectToolForDrops());
    }

    /**
     * Looks for a block already registered under "abyssalcraft:"+name and returns it, so a name
     * shared with other content maps to one entry. Otherwise it registers the block and a matching
     * BlockItem under the same name. The id is set inside the supplier, just before the factory
     * builds the block.
     */
    private static RegistryObject<Block> block(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Optional<RegistryObject<Block>> existing = NativeAbyssalPort.BLOCKS.getEntries().stream()
                .filter(entry -> entry.getId().equals(Identifier.parse("abyssalcraft:" + name))).findFirst();
        if (existing.isPresent()) return existing.get();
        RegistryObject<Block> block = NativeAbyssalPort.BLOCKS.register(name, () -> factory.apply(properties.setId(NativeAbyssalPort.BLOCKS.key(name))));
        NativeAbyssalPort.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(name))));
        return block;
    }

    /**
     * Same reuse-by-id rule as block(), for plain items.
     */
    private static RegistryObject<Item> item(String name) {
        Optional<RegistryObject<Item>> existing = NativeAbyssalPort.ITEMS.getEntries().stream()
                .filter(entry -> entry.getId().equals(Identifier.parse("abyssalcraft:" + name))).findFirst();
        if (existing.isPresent()) return existing.get();
        return NativeAbyssalPort.ITEMS.register(name, () -> new Item(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(name))));
    }

    /**
     * Vegetation that may be placed only on abyssal sand, fused sand, or any block in the dirt
     * tag. It copies dead bush behaviour, with the given light level.
     */
    private static RegistryObject<Block> plant(String name, int light) {
        return block(name, properties -> new VegetationBlock(properties) {
            @Override protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
                return state.is(SAND.get()) || state.is(FUSED_SAND.get()) || state.is(BlockTags.DIRT);
            }
        }, BlockBehaviour.Properties.ofFullCopy(Blocks.DEAD_BUSH).lightLevel(state -> light));
    }

    private NativeWasteland() {}
}
