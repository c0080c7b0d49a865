// Stand-in for Minecraft's Items: the vanilla items the pack names, registered at class init.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    /**
     * Air is a plain item in this stub, whereas Minecraft registers it as an AirItem tied to the
     * air block.
     */
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item GOLD_BLOCK = register("gold_block", new Item.Properties());
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties());
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item TORCH = register("torch", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item BREAD = register("bread", new Item.Properties()
            .component(net.minecraft.core.component.DataComponents.FOOD, new net.minecraft.world.food.FoodProperties(5, 6.0F, false)));

    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item.Properties());
    public static final Item BLAZE_ROD = register("blaze_rod", new Item.Properties());
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item BOOK = register("book", new Item.Properties());
    public static final Item CHARCOAL = register("charcoal", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item.Properties());
    public static final Item ENDER_EYE = register("ender_eye", new Item.Properties());
    /**
     * No stack limit is set here, whereas Minecraft's ender pearl stacks to 16 and can be thrown.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties());
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item.Properties());
    public static final Item INK_SAC = register("ink_sac", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item LEATHER = register("leather", new Item.Properties());
    public static final Item PORKCHOP = register("porkchop", new Item.Properties());
    public static final Item BEEF = register("beef", new Item.Properties());
    public static final Item CHICKEN = register("chicken", new Item.Properties());
    public static final Item MUTTON = register("mutton", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
    public static final Item STONE = block(net.minecraft.world.level.block.Blocks.STONE);
    public static final Item WHITE_WOOL = block(net.minecraft.world.level.block.Blocks.WOOL.white());
    /**
     * No durability is set, so this diamond chestplate never wears out, unlike Minecraft's, which
     * has 528 durability and works as armor.
     */
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item STONE_SWORD = register("stone_sword", new Item.Properties().sword(ToolMaterial.STONE, 3.0F, -2.4F));
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item.Properties().sword(ToolMaterial.WOOD, 3.0F, -2.4F));
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item.Properties().sword(ToolMaterial.GOLD, 3.0F, -2.4F));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().sword(ToolMaterial.NETHERITE, 3.0F, -2.4F));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new Item.Properties().pickaxe(ToolMaterial.STONE, 1.0F, -2.8F));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new Item.Properties().pickaxe(ToolMaterial.WOOD, 1.0F, -2.8F));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new Item.Properties().shovel(ToolMaterial.WOOD, 1.5F, -3.0F));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item.Properties().pickaxe(ToolMaterial.NETHERITE, 1.0F, -2.8F));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", FlintAndSteelItem::new, new Item.Properties().durability(64));
    public static final Item SHEARS = register("shears", new Item.Properties().durability(238));
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item MILK_BUCKET = register("milk_bucket", new Item.Properties().craftRemainder(BUCKET)
            .component(net.minecraft.core.component.DataComponents.CONSUMABLE, net.minecraft.world.item.component.Consumables.MILK_BUCKET).stacksTo(1));

    public static final Item WOODEN_AXE = register("wooden_axe", new Item.Properties().axe(ToolMaterial.WOOD, 6.0F, -3.2F));
    public static final Item STONE_AXE = register("stone_axe", new Item.Properties().axe(ToolMaterial.STONE, 7.0F, -3.2F));
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().axe(ToolMaterial.IRON, 6.0F, -3.1F));
    public static final Item GOLDEN_AXE = register("golden_axe", new Item.Properties().axe(ToolMaterial.GOLD, 6.0F, -3.0F));
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item.Properties().axe(ToolMaterial.DIAMOND, 5.0F, -3.0F));
    public static final Item STONE_SHOVEL = register("stone_shovel", new Item.Properties().shovel(ToolMaterial.STONE, 1.5F, -3.0F));
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item.Properties().shovel(ToolMaterial.IRON, 1.5F, -3.0F));
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", new Item.Properties().shovel(ToolMaterial.GOLD, 1.5F, -3.0F));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new Item.Properties().shovel(ToolMaterial.DIAMOND, 1.5F, -3.0F));
    public static final Item DIAMOND_HOE = register("diamond_hoe", new Item.Properties().hoe(ToolMaterial.DIAMOND, -3.0F, 0.0F));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item.Properties().durability(363));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new Item.Properties().durability(495));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item.Properties().durability(429));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties());
    public static final Item FIRE_CHARGE = register("fire_charge", new Item.Properties());
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds", new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", new Item.Properties());
    public static final Item BAMBOO = register("bamboo", new Item.Properties());
    public static final Item WHITE_DYE = register("white_dye", new Item.Properties());
    public static final Item RED_DYE = register("red_dye", new Item.Properties());
    public static final Item BOWL = register("bowl", new Item.Properties());
    public static final Item DRIED_KELP_BLOCK = block(net.minecraft.world.level.block.Blocks.DRIED_KELP_BLOCK);
    public static final Item GLOWSTONE = block(net.minecraft.world.level.block.Blocks.GLOWSTONE);
    public static final Item ENCHANTING_TABLE = block(net.minecraft.world.level.block.Blocks.ENCHANTING_TABLE);
    public static final Item OAK_LOG = block(net.minecraft.world.level.block.Blocks.OAK_LOG);
    public static final Item NETHERRACK = block(net.minecraft.world.level.block.Blocks.NETHERRACK);

    /**
     * Only bread carries a FOOD component in this stub; apple, the raw meats and fish, carrot,
     * melon slice and both golden apples are plain items with no food component here, though
     * Minecraft makes each of them edible.
     */
    public static final Item APPLE = register("apple", new Item.Properties());
    /**
     * Fern, iron ore, copper ore, deepslate copper ore and, later, oak planks, obsidian and the
     * crop seeds are plain items with no block here, whereas in Minecraft they are block items
     * that place their block.
     */
    public static final Item FERN = register("fern", new Item.Properties());
    public static final Item FISHING_ROD = register("fishing_rod", new Item.Properties().durability(64));
    public static final Item IRON_ORE = register("iron_ore", new Item.Properties());
    public static final Item COPPER_ORE = register("copper_ore", new Item.Properties());
    public static final Item DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Item.Properties());
    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item NETHER_BRICK = register("nether_brick", new Item.Properties());
    public static final Item NETHER_BRICKS = register("nether_bricks", new Item.Properties());
    public static final Item NETHER_BRICK_FENCE = register("nether_brick_fence", new Item.Properties());
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item.Properties());

    private Items() {}

    /**
     * Cake is a plain item with no stack limit here, whereas Minecraft's cake is a block item that
     * stacks to 1.
     */
    public static final Item CAKE = register("cake", new Item.Properties());
    /**
     * No stack limit is set here, whereas Minecraft's egg stacks to 16 and can be thrown.
     */
    public static final Item EGG = register("egg", new Item.Properties());
    public static final Item OAK_PLANKS = register("oak_planks", new Item.Properties());
    public static final Item PLAYER_HEAD = register("player_head", new Item.Properties());
    public static final Item SUGAR = register("sugar", new Item.Properties());
    public static final Item WHEAT = register("wheat", new Item.Properties());
    public static final Item CARROT = register("carrot", new Item.Properties());
    public static final Item MAP = register("map", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item BLUE_ORCHID = register("blue_orchid", new Item.Properties());
    public static final Item POPPY = register("poppy", new Item.Properties());
    public static final Item OAK_SAPLING = register("oak_sapling", new Item.Properties());
    public static final Item MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Item.Properties());
    public static final Item ARROW = register("arrow", ArrowItem::new, new Item.Properties());
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item GUNPOWDER = register("gunpowder", new Item.Properties());
    /**
     * No stack limit is set, whereas Minecraft's saddle stacks to 1.
     */
    public static final Item SADDLE = register("saddle", new Item.Properties());
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties());
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item.Properties());
    public static final Item OBSIDIAN = register("obsidian", new Item.Properties());
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties());

    private static Item block(net.minecraft.world.level.block.Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), properties -> new BlockItem(block, properties), new Item.Properties());
    }

    private static Item register(String name, java.util.function.Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }

    public static final Item DIRT = block(net.minecraft.world.level.block.Blocks.DIRT);
    public static final Item CARVED_PUMPKIN = block(net.minecraft.world.level.block.Blocks.CARVED_PUMPKIN);
    public static final Item IRON_BLOCK = block(net.minecraft.world.level.block.Blocks.IRON_BLOCK);
    public static final Item BARRIER = block(net.minecraft.world.level.block.Blocks.BARRIER);
    public static final Item HEAVY_CORE = block(net.minecraft.world.level.block.Blocks.HEAVY_CORE);
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item SPYGLASS = register("spyglass", new Item.Properties().stacksTo(1));
    /**
     * Spawn eggs are plain items here and cannot spawn anything, unlike Minecraft's spawn egg
     * items.
     */
    public static final Item BAT_SPAWN_EGG = register("bat_spawn_egg", new Item.Properties());
    /**
     * The bed is a plain item with no stack limit here, whereas Minecraft's bed is a block item
     * that stacks to 1.
     */
    public static final Item WHITE_BED = register("white_bed", new Item.Properties());
    public static final Item CHICKEN_SPAWN_EGG = register("chicken_spawn_egg", new Item.Properties());
    public static final Item TRIAL_KEY = register("trial_key", new Item.Properties());
    public static final Item OMINOUS_TRIAL_KEY = register("ominous_trial_key", new Item.Properties());
    public static final Item ECHO_SHARD = register("echo_shard", new Item.Properties());
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties());
    public static final Item WRITTEN_BOOK = register("written_book", new Item.Properties().stacksTo(16));
    public static final Item COD = register("cod", new Item.Properties());
    public static final Item SALMON = register("salmon", new Item.Properties());
    public static final Item PUFFERFISH = register("pufferfish", new Item.Properties());
    public static final Item TROPICAL_FISH = register("tropical_fish", new Item.Properties());
    public static final Item SULFUR = register("sulfur", new Item.Properties());
    public static final Item RESIN_CLUMP = register("resin_clump", new Item.Properties());
    public static final Item PAPER = register("paper", new Item.Properties());
    public static final Item FLINT = register("flint", new Item.Properties());
    public static final Item COMPASS = register("compass", new Item.Properties());
    public static final Item WRITABLE_BOOK = register("writable_book", new Item.Properties().stacksTo(1));
    public static final Item IRON_HELMET = register("iron_helmet", new Item.Properties().durability(165));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item.Properties().durability(240));
    public static final Item BUNDLE = register("bundle", new Item.Properties().stacksTo(1)
            .component(net.minecraft.core.component.DataComponents.BUNDLE_CONTENTS, net.minecraft.world.item.component.BundleContents.EMPTY));
    public static final Item POTION = register("potion", PotionItem::new, new Item.Properties().stacksTo(1));
    public static final Item SPLASH_POTION = register("splash_potion", PotionItem::new, new Item.Properties().stacksTo(1));
    public static final Item LINGERING_POTION = register("lingering_potion", PotionItem::new, new Item.Properties().stacksTo(1));
    /**
     * block() sets no stack limit, so this shulker box stacks like any plain item, whereas
     * Minecraft's shulker box stacks to 1.
     */
    public static final Item SHULKER_BOX = block(net.minecraft.world.level.block.Blocks.SHULKER_BOX);
    public static final Item CHEST = block(net.minecraft.world.level.block.Blocks.CHEST);
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", new Item.Properties());
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item.Properties());
    public static final Item MELON_SEEDS = register("melon_seeds", new Item.Properties());
    public static final Item NAME_TAG = register("name_tag", new Item.Properties());
    public static final Item BIRCH_LEAVES = block(net.minecraft.world.level.block.Blocks.BIRCH_LEAVES);
    public static final Item OAK_LEAVES = block(net.minecraft.world.level.block.Blocks.OAK_LEAVES);
    public static final Item SPRUCE_LEAVES = block(net.minecraft.world.level.block.Blocks.SPRUCE_LEAVES);
    public static final Item JUNGLE_LEAVES = block(net.minecraft.world.level.block.Blocks.JUNGLE_LEAVES);
    public static final Item BIRCH_LOG = block(net.minecraft.world.level.block.Blocks.BIRCH_LOG);
    public static final Item SPRUCE_LOG = block(net.minecraft.world.level.block.Blocks.SPRUCE_LOG);
    public static final Item JUNGLE_LOG = block(net.minecraft.world.level.block.Blocks.JUNGLE_LOG);
    public static final Item COARSE_DIRT = block(net.minecraft.world.level.block.Blocks.COARSE_DIRT);
    public static final Item CUT_SANDSTONE = block(net.minecraft.world.level.block.Blocks.CUT_SANDSTONE);
    public static final Item CHISELED_SANDSTONE = block(net.minecraft.world.level.block.Blocks.CHISELED_SANDSTONE);
    public static final Item SMOOTH_SANDSTONE = block(net.minecraft.world.level.block.Blocks.SMOOTH_SANDSTONE);
    public static final Item GLASS = block(net.minecraft.world.level.block.Blocks.GLASS);
    public static final Item LADDER = block(net.minecraft.world.level.block.Blocks.LADDER);
    public static final Item NETHER_WART = block(net.minecraft.world.level.block.Blocks.NETHER_WART);
    public static final Item QUARTZ_PILLAR = block(net.minecraft.world.level.block.Blocks.QUARTZ_PILLAR);
    public static final Item SEA_LANTERN = block(net.minecraft.world.level.block.Blocks.SEA_LANTERN);
    public static final Item TNT = block(net.minecraft.world.level.block.Blocks.TNT);
    public static final Banners BANNER = new Banners(banner("black"), banner("blue"), banner("cyan"), banner("light_blue"), banner("lime"), banner("purple"), banner("red"), banner("yellow"));
    /** The dyes, by colour (only the ones the pack names). */
    public static final Dyes DYE = new Dyes(register("blue_dye", new Item.Properties()));

    public record Dyes(Item blue) {}
    static { // the other dyes, by id only (recipes name every colour's dye)
        for (DyeColor colour : DyeColor.values())
            if (colour != DyeColor.WHITE && colour != DyeColor.BLUE && colour != DyeColor.RED) register(colour.getName() + "_dye", new Item.Properties());
    }

    private static Item banner(String colour) {
        DyeColor dye = DyeColor.valueOf(colour.toUpperCase(java.util.Locale.ROOT));
        return register(colour + "_banner", p -> new BannerItem(dye, p), new Item.Properties().stacksTo(16));
    }

    /** The banners by colour. */
    public record Banners(Item black, Item blue, Item cyan, Item lightBlue, Item lime, Item purple, Item red, Item yellow) {}
    public static final Item GHAST_TEAR = register("ghast_tear", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties());
    public static final Item MELON_SLICE = register("melon_slice", new Item.Properties());
    public static final Item CLAY = block(net.minecraft.world.level.block.Blocks.CLAY);
}
