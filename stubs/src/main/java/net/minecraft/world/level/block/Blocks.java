// Stand-in for Minecraft's Blocks: the vanilla blocks the pack names, registered at class init.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Unlike Minecraft's Blocks, which registers every vanilla block, this stub registers only the
 * blocks listed here, in field order at class initialisation.
 */
public final class Blocks {
    /**
     * Minecraft builds air as an AirBlock with no collision or loot; this stub gives a plain Block
     * with only the air flag.
     */
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    /**
     * Minecraft gives stone strength 1.5 and resistance 6; this stub sets no strength, as with
     * several other plain blocks here.
     */
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    /**
     * Minecraft's water also has strength 100 and no loot table; this stub sets neither.
     */
    public static final Block WATER = register("water", p -> new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, p), BlockBehaviour.Properties.of().noCollision().replaceable());
    public static final Block GRAVEL = register("gravel", BlockBehaviour.Properties.of());
    public static final Block PUMPKIN = register("pumpkin", BlockBehaviour.Properties.of());
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", BlockBehaviour.Properties.of());
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", BlockBehaviour.Properties.of());
    public static final Block FIRE = register("fire", FireBlock::new, BlockBehaviour.Properties.of().noCollision().replaceable().lightLevel(state -> 15));

    public static final Block LAVA = register("lava", p -> new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA, p), BlockBehaviour.Properties.of().noCollision().replaceable().lightLevel(state -> 15));
    /**
     * Minecraft builds soul fire as a SoulFireBlock; here it is a plain Block with no fire
     * behaviour.
     */
    public static final Block SOUL_FIRE = register("soul_fire", BlockBehaviour.Properties.of().noCollision().replaceable().lightLevel(state -> 10));
    public static final Block OBSIDIAN = register("obsidian", BlockBehaviour.Properties.of().strength(50.0F, 1200.0F));
    public static final Block NETHER_PORTAL = register("nether_portal", NetherPortalBlock::new, BlockBehaviour.Properties.of().noCollision().strength(-1.0F).lightLevel(state -> 11));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block NETHERRACK = register("netherrack", BlockBehaviour.Properties.of().strength(0.4F));
    public static final Block SOUL_SAND = register("soul_sand", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block GLOWSTONE = register("glowstone", BlockBehaviour.Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block PACKED_ICE = register("packed_ice", BlockBehaviour.Properties.of().strength(0.5F));
    /**
     * Minecraft uses HayBlock, which lessens fall damage; this stub only gives a rotatable pillar.
     */
    public static final Block HAY_BLOCK = register("hay_block", RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(0.5F));
    /**
     * Minecraft's cobweb is a WebBlock that slows entities inside it; this plain Block does not.
     */
    public static final Block COBWEB = register("cobweb", BlockBehaviour.Properties.of().noCollision().strength(4.0F));
    public static final Block BASALT = register("basalt", RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(1.25F, 4.2F));
    public static final Block NETHERITE_BLOCK = register("netherite_block", BlockBehaviour.Properties.of().strength(50.0F, 1200.0F));
    public static final Block IRON_CHAIN = register("iron_chain", RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    public static final Block JIGSAW = register("jigsaw", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block DRIED_KELP_BLOCK = register("dried_kelp_block", BlockBehaviour.Properties.of().strength(0.5F, 2.5F));
    public static final Block OAK_LOG = log("oak_log");
    public static final Block SPRUCE_LOG = log("spruce_log");
    public static final Block BIRCH_LOG = log("birch_log");
    public static final Block JUNGLE_LOG = log("jungle_log");
    public static final Block ACACIA_LOG = log("acacia_log");
    public static final Block DARK_OAK_LOG = log("dark_oak_log");
    public static final Block STRIPPED_OAK_LOG = log("stripped_oak_log");
    public static final Block STRIPPED_SPRUCE_LOG = log("stripped_spruce_log");
    public static final Block STRIPPED_BIRCH_LOG = log("stripped_birch_log");
    public static final Block STRIPPED_JUNGLE_LOG = log("stripped_jungle_log");
    public static final Block STRIPPED_DARK_OAK_LOG = log("stripped_dark_oak_log");
    public static final Block OAK_WOOD = log("oak_wood");
    public static final Block SPRUCE_WOOD = log("spruce_wood");
    public static final Block BIRCH_WOOD = log("birch_wood");
    public static final Block JUNGLE_WOOD = log("jungle_wood");
    public static final Block ACACIA_WOOD = log("acacia_wood");
    public static final Block DARK_OAK_WOOD = log("dark_oak_wood");
    public static final Block STRIPPED_OAK_WOOD = log("stripped_oak_wood");
    public static final Block STRIPPED_SPRUCE_WOOD = log("stripped_spruce_wood");
    public static final Block STRIPPED_BIRCH_WOOD = log("stripped_birch_wood");
    public static final Block STRIPPED_JUNGLE_WOOD = log("stripped_jungle_wood");
    public static final Block STRIPPED_ACACIA_WOOD = log("stripped_acacia_wood");
    public static final Block STRIPPED_DARK_OAK_WOOD = log("stripped_dark_oak_wood");
    public static final Block CRIMSON_STEM = log("crimson_stem");
    public static final Block WARPED_STEM = log("warped_stem");
    public static final Block STRIPPED_CRIMSON_STEM = log("stripped_crimson_stem");
    public static final Block STRIPPED_WARPED_STEM = log("stripped_warped_stem");
    public static final Block CRIMSON_HYPHAE = log("crimson_hyphae");
    public static final Block WARPED_HYPHAE = log("warped_hyphae");
    public static final Block STRIPPED_CRIMSON_HYPHAE = log("stripped_crimson_hyphae");
    public static final Block STRIPPED_WARPED_HYPHAE = log("stripped_warped_hyphae");
    public static final Block OAK_LEAVES = leaves("oak_leaves");
    public static final Block SPRUCE_LEAVES = leaves("spruce_leaves");
    public static final Block BIRCH_LEAVES = leaves("birch_leaves");
    public static final Block JUNGLE_LEAVES = leaves("jungle_leaves");

    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block BREWING_STAND = register("brewing_stand", BrewingStandBlock::new, BlockBehaviour.Properties.of().strength(0.5F));
    /**
     * Minecraft's cactus is a CactusBlock that grows and hurts entities; this stub's cactus is
     * inert.
     */
    public static final Block CACTUS = register("cactus", BlockBehaviour.Properties.of().strength(0.4F));
    public static final Block CAVE_AIR = register("cave_air", BlockBehaviour.Properties.of().air());
    public static final Block COARSE_DIRT = register("coarse_dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block COBBLESTONE = register("cobblestone", BlockBehaviour.Properties.of().strength(2.0F, 6.0F));
    public static final Block DEAD_BUSH = register("dead_bush", BlockBehaviour.Properties.of().noCollision().replaceable());
    public static final Block ENCHANTING_TABLE = register("enchanting_table", BlockBehaviour.Properties.of().strength(5.0F, 1200.0F));
    public static final Block END_STONE = register("end_stone", BlockBehaviour.Properties.of().strength(3.0F, 9.0F));
    public static final Block FURNACE = register("furnace", FurnaceBlock::new, BlockBehaviour.Properties.of().strength(3.5F));
    public static final Block GOLD_BLOCK = register("gold_block", BlockBehaviour.Properties.of().strength(3.0F, 6.0F));
    /**
     * Minecraft's grass block spreads and decays by random ticks; this plain Block does neither.
     */
    public static final Block GRASS_BLOCK = register("grass_block", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block IRON_ORE = register("iron_ore", BlockBehaviour.Properties.of().strength(3.0F));
    public static final Block MYCELIUM = register("mycelium", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().strength(2.0F, 3.0F));
    public static final Block PODZOL = register("podzol", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block REDSTONE_BLOCK = register("redstone_block", BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    /**
     * Minecraft's sand falls when unsupported; this plain Block does not.
     */
    public static final Block SAND = register("sand", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block SPAWNER = register("spawner", SpawnerBlock::new, BlockBehaviour.Properties.of().strength(5.0F));
    public static final Block STRUCTURE_BLOCK = register("structure_block", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    /**
     * Minecraft's TNT is a TntBlock that can be primed; this plain Block cannot.
     */
    public static final Block TNT = register("tnt", BlockBehaviour.Properties.of());
    public static final Block VINE = register("vine", VineBlock::new, BlockBehaviour.Properties.of().noCollision().replaceable());
    public static final Block OAK_SAPLING = register("oak_sapling", BlockBehaviour.Properties.of().noCollision());
    /** The wool blocks by colour (only white is named by the pack). */
    public static final Wool WOOL = new Wool(register("white_wool", BlockBehaviour.Properties.of().strength(0.8F)));

    /**
     * Minecraft's Blocks has a WHITE_WOOL field instead; here white wool is reached as
     * WOOL.white().
     */
    public record Wool(Block white) {}
    public static final Block CHEST = register("chest", ChestBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block OAK_DOOR = register("oak_door", p -> new DoorBlock(net.minecraft.world.level.block.state.properties.BlockSetType.OAK, p), BlockBehaviour.Properties.of().strength(3.0F).noOcclusion());
    public static final Block IRON_BLOCK = register("iron_block", BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final Block BARRIER = register("barrier", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.8F));
    public static final Block HEAVY_CORE = register("heavy_core", BlockBehaviour.Properties.of().strength(10.0F, 1200.0F));
    public static final Block BARREL = register("barrel", BarrelBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    /**
     * Minecraft uses TrappedChestBlock, which gives a redstone signal while open; this stub builds
     * a plain ChestBlock.
     */
    public static final Block TRAPPED_CHEST = register("trapped_chest", ChestBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block STONE_SLAB = register("stone_slab", SlabBlock::new, BlockBehaviour.Properties.of().strength(2.0F, 6.0F));

    /**
     * Minecraft's hopper moves items; here it and the plain blocks after it get default properties
     * with no strength.
     */
    public static final Block HOPPER = register("hopper", BlockBehaviour.Properties.of());
    public static final Block CLAY = register("clay", BlockBehaviour.Properties.of());
    public static final Block DIAMOND_BLOCK = register("diamond_block", BlockBehaviour.Properties.of());
    public static final Block SMOOTH_STONE = register("smooth_stone", BlockBehaviour.Properties.of());
    public static final Block SANDSTONE = register("sandstone", BlockBehaviour.Properties.of());
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", BlockBehaviour.Properties.of());
    public static final Block CUT_SANDSTONE = register("cut_sandstone", BlockBehaviour.Properties.of());
    public static final Block STONE_BRICKS = register("stone_bricks", BlockBehaviour.Properties.of());
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", BlockBehaviour.Properties.of());
    public static final Block SNOW_BLOCK = register("snow_block", BlockBehaviour.Properties.of());
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", BlockBehaviour.Properties.of());
    public static final Block NETHER_BRICKS = register("nether_bricks", BlockBehaviour.Properties.of());
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", BlockBehaviour.Properties.of());
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", BlockBehaviour.Properties.of());
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", BlockBehaviour.Properties.of());
    public static final Block RED_SAND = register("red_sand", BlockBehaviour.Properties.of());
    public static final Block ICE = register("ice", BlockBehaviour.Properties.of());
    public static final Block DEEPSLATE = register("deepslate", BlockBehaviour.Properties.of());
    public static final Block TUFF = register("tuff", BlockBehaviour.Properties.of());
    public static final Block ANDESITE = register("andesite", BlockBehaviour.Properties.of());
    public static final Block DIORITE = register("diorite", BlockBehaviour.Properties.of());
    public static final Block GRANITE = register("granite", BlockBehaviour.Properties.of());
    public static final Block ROOTED_DIRT = register("rooted_dirt", BlockBehaviour.Properties.of());
    public static final Block MOSS_BLOCK = register("moss_block", BlockBehaviour.Properties.of());
    public static final Block MUD = register("mud", BlockBehaviour.Properties.of());
    public static final Block FARMLAND = register("farmland", BlockBehaviour.Properties.of());
    /**
     * Minecraft's snow is a SnowLayerBlock with a layer count; this plain Block has one state.
     */
    public static final Block SNOW = register("snow", BlockBehaviour.Properties.of().replaceable());
    /**
     * Minecraft copies each stair's properties from its base block; these stairs use default
     * properties instead.
     */
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", p -> new StairBlock(COBBLESTONE.defaultBlockState(), p), BlockBehaviour.Properties.of());
    public static final Block SANDSTONE_STAIRS = register("sandstone_stairs", p -> new StairBlock(SANDSTONE.defaultBlockState(), p), BlockBehaviour.Properties.of());
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", p -> new StairBlock(STONE_BRICKS.defaultBlockState(), p), BlockBehaviour.Properties.of());
    public static final Block MOSSY_STONE_BRICK_STAIRS = register("mossy_stone_brick_stairs", p -> new StairBlock(MOSSY_STONE_BRICKS.defaultBlockState(), p), BlockBehaviour.Properties.of());
    public static final Block NETHER_BRICK_STAIRS = register("nether_brick_stairs", p -> new StairBlock(NETHER_BRICKS.defaultBlockState(), p), BlockBehaviour.Properties.of());
    public static final Block DEEPSLATE_BRICK_STAIRS = register("deepslate_brick_stairs", p -> new StairBlock(DEEPSLATE_BRICKS.defaultBlockState(), p), BlockBehaviour.Properties.of());

    public static final Block JUKEBOX = register("jukebox", BlockBehaviour.Properties.of().strength(2.0F, 6.0F));
    public static final Block SPONGE = register("sponge", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block WET_SPONGE = register("wet_sponge", WetSpongeBlock::new, BlockBehaviour.Properties.of().strength(0.6F));

    public static final Block RED_BED = register("red_bed", p -> new BedBlock(net.minecraft.world.item.DyeColor.RED, p), BlockBehaviour.Properties.of().strength(0.2F).noOcclusion());

    public static final Block END_PORTAL = register("end_portal", EndPortalBlock::new, BlockBehaviour.Properties.of().noCollision().strength(-1.0F, 3600000.0F));
    /**
     * Minecraft builds the end gateway as an EndGatewayBlock; this stub reuses EndPortalBlock.
     */
    public static final Block END_GATEWAY = register("end_gateway", EndPortalBlock::new, BlockBehaviour.Properties.of().noCollision().strength(-1.0F, 3600000.0F));
    public static final Block OBSERVER = register("observer", ObserverBlock::new, BlockBehaviour.Properties.of().strength(3.0F));
    public static final Block MOVING_PISTON = register("moving_piston", BlockBehaviour.Properties.of().strength(-1.0F));

    private Blocks() {}

    private static Block log(String name) {
        return register(name, RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    }

    private static Block leaves(String name) {
        return register(name, p -> new LeavesBlock(null, p), BlockBehaviour.Properties.of().strength(0.2F).randomTicks().noOcclusion());
    }

    private static Block register(String name, java.util.function.Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, new Block(properties.setId(key)));
    }

    public static final Block SHULKER_BOX = register("shulker_box", ShulkerBoxBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", BlockBehaviour.Properties.of().strength(1.5F));
    public static final Block BONE_BLOCK = register("bone_block", RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", BlockBehaviour.Properties.of().strength(0.2F));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", BlockBehaviour.Properties.of().strength(0.2F));
    public static final Block CALCITE = register("calcite", BlockBehaviour.Properties.of().strength(0.75F));
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", BlockBehaviour.Properties.of().strength(0.4F));
    public static final Block DIRT_PATH = register("dirt_path", BlockBehaviour.Properties.of().strength(0.65F));
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new, BlockBehaviour.Properties.of().strength(5.0F).noOcclusion());
    public static final Block MAGMA_BLOCK = register("magma_block", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block MELON = register("melon", BlockBehaviour.Properties.of().strength(1.0F));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", BlockBehaviour.Properties.of().strength(1.5F).noOcclusion());
    public static final Block BLACKSTONE = register("blackstone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final Block CHISELED_SANDSTONE = register("chiseled_sandstone", BlockBehaviour.Properties.of().strength(0.8F));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(0.8F));
    public static final Block SEA_LANTERN = register("sea_lantern", BlockBehaviour.Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block LADDER = register("ladder", LadderBlock::new, BlockBehaviour.Properties.of().strength(0.4F).noOcclusion());
    public static final Block NETHER_WART = register("nether_wart", BlockBehaviour.Properties.of().noCollision().instabreak());
    public static final Block WHEAT = register("wheat", CropBlock::new, BlockBehaviour.Properties.of().noCollision().randomTicks().instabreak());
    /**
     * Minecraft's torches are collision-free and break instantly; these plain Blocks set neither.
     */
    public static final Block TORCH = register("torch", BlockBehaviour.Properties.of());
    public static final Block REDSTONE_TORCH = register("redstone_torch", BlockBehaviour.Properties.of());
    /**
     * Minecraft's walls, fences and trapdoors connect or open through their own classes and state
     * properties; these plain Blocks have one state each.
     */
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", BlockBehaviour.Properties.of());
    public static final Block OAK_FENCE = register("oak_fence", BlockBehaviour.Properties.of());
    public static final Block CRIMSON_FENCE = register("crimson_fence", BlockBehaviour.Properties.of());
    public static final Block WARPED_FENCE = register("warped_fence", BlockBehaviour.Properties.of());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", BlockBehaviour.Properties.of());
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", BlockBehaviour.Properties.of());
    public static final Block BIRCH_TRAPDOOR = register("birch_trapdoor", BlockBehaviour.Properties.of());
    public static final Block JUNGLE_TRAPDOOR = register("jungle_trapdoor", BlockBehaviour.Properties.of());
    public static final Block ACACIA_TRAPDOOR = register("acacia_trapdoor", BlockBehaviour.Properties.of());
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor", BlockBehaviour.Properties.of());
    public static final Block CRIMSON_TRAPDOOR = register("crimson_trapdoor", BlockBehaviour.Properties.of());
    public static final Block WARPED_TRAPDOOR = register("warped_trapdoor", BlockBehaviour.Properties.of());
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", BlockBehaviour.Properties.of());
    public static final Block RED_MUSHROOM = register("red_mushroom", BlockBehaviour.Properties.of());
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", BlockBehaviour.Properties.of());
    public static final Block WARPED_WART_BLOCK = register("warped_wart_block", BlockBehaviour.Properties.of());
    public static final Block SHROOMLIGHT = register("shroomlight", BlockBehaviour.Properties.of());
    public static final Block BLUE_ICE = register("blue_ice", BlockBehaviour.Properties.of());
    public static final Block DEAD_TUBE_CORAL_BLOCK = register("dead_tube_coral_block", BlockBehaviour.Properties.of());
    public static final Block DEAD_BRAIN_CORAL_BLOCK = register("dead_brain_coral_block", BlockBehaviour.Properties.of());
    public static final Block DEAD_BUBBLE_CORAL_BLOCK = register("dead_bubble_coral_block", BlockBehaviour.Properties.of());
    public static final Block DEAD_FIRE_CORAL_BLOCK = register("dead_fire_coral_block", BlockBehaviour.Properties.of());
    public static final Block DEAD_HORN_CORAL_BLOCK = register("dead_horn_coral_block", BlockBehaviour.Properties.of());
    /**
     * Minecraft has one field per colour; this stub groups six colours in a record, with gray as
     * its own field.
     */
    public static final StainedGlass STAINED_GLASS = new StainedGlass(stainedGlass("white"), stainedGlass("blue"), stainedGlass("lime"), stainedGlass("purple"), stainedGlass("red"), stainedGlass("yellow"));
    public static final Block GRAY_STAINED_GLASS = stainedGlass("gray");

    private static Block stainedGlass(String colour) {
        // Minecraft builds these as StainedGlassBlock with a dye colour; this stub gives plain
        // Blocks with no colour.
        return register(colour + "_stained_glass", BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    }

    /** The stained glass blocks by colour. */
    public record StainedGlass(Block white, Block blue, Block lime, Block purple, Block red, Block yellow) {}
}
