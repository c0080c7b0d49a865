/*
 * Registers the extraction device (off and on states), rune shrine, rune randomizer, one rune post
 * per rune, and their items, then handles right-click behaviour for each. The extraction device
 * turns on when a lava source sits above it, on a random tick or neighbour update. Using it with a
 * stone or diamond bowl resets it, may place obsidian below, and rolls against the extraction
 * level for loot and XP. The shrine turns blank runes into the rune named by four matching posts
 * around it, and the randomizer trades one blank rune for a loot-table roll. register() must run
 * once, before any itemValue lookup.
 */
package hu.belnevik.aoa;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKeySet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.RegistryObject;

public final class AoAUtilityBlocks {
    /**
     * Context keys that loot() must supply: the player's position, the player as this entity, and
     * the player as last damager.
     */
    public static final ContextKeySet PLAYER_LOOT_PARAMS = new ContextKeySet.Builder().required(LootContextParams.ORIGIN)
            .required(LootContextParams.THIS_ENTITY).required(LootContextParams.LAST_DAMAGE_PLAYER).build();
    public enum Kind { EXTRACTION, EXTRACTION_ON, RUNE_SHRINE, RUNE_RANDOMIZER }
    /**
     * level is the RUNATION level the shrine requires, xp is awarded per input rune, and charged
     * means the shrine accepts only charged_rune as input.
     */
    public record Rune(String name, int level, float xp, boolean charged) {}
    /**
     * Fixed order, so posts and rune items are registered in this order.
     */
    public static final java.util.List<Rune> RUNES = java.util.List.of(
            new Rune("compass", 63, 45F, true), new Rune("distortion", 65, 50F, true),
            new Rune("energy", 36, 22F, false), new Rune("fire", 8, 7F, false),
            new Rune("kinetic", 54, 32F, true), new Rune("life", 72, 56F, true),
            new Rune("poison", 22, 14F, false), new Rune("lunar", 32, 20F, true),
            new Rune("power", 59, 40F, false), new Rune("storm", 49, 30F, true),
            new Rune("strike", 42, 24F, false), new Rune("water", 15, 10F, false),
            new Rune("wind", 0, 4F, false), new Rune("wither", 30, 15F, false));
    /**
     * Filled by block() in registration order and read by tryFill and extract to find both device
     * states.
     */
    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    /**
     * Only ids registered by this class, not ids that item() found already in the catalog.
     */
    public static final Set<String> REGISTERED_ITEMS = new LinkedHashSet<>();
    private static final Map<Block, Rune> POSTS = new IdentityHashMap<>();
    private static boolean registered;

    /**
     * Every block starts as a full copy of stone with strength 5/6; the randomizer and posts
     * override this with hardness -1, which makes them unbreakable in survival.
     */
    public static BlockBehaviour.Properties properties(String id) {
        return BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                .setId(ResourceKey.create(Registries.BLOCK, AoaLegacy.id(id))).strength(5F, 6F);
    }

    /**
     * The BlockItem supplier calls block.get() lazily, so the block must be registered before
     * items are built; pass item=false for states the player should never hold.
     */
    private static void block(String id, Supplier<Block> factory, boolean item) {
        RegistryObject<Block> block = AoaLegacy.BLOCKS.register(id, factory);
        BLOCKS.put(id, block);
        if (item) {
            RegistryObject<Item> value = AoaLegacy.ITEMS.register(id, () -> new BlockItem(block.get(),
                    new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AoaLegacy.id(id)))));
            AoaLegacy.CATALOG.put(id, value);
            REGISTERED_ITEMS.add(id);
        }
    }

    /**
     * Skips ids already in CATALOG, so a rune item registered elsewhere is reused instead of being
     * registered twice.
     */
    private static void item(String id) {
        if (AoaLegacy.CATALOG.containsKey(id)) return;
        RegistryObject<Item> value = AoaLegacy.ITEMS.register(id, () -> new Item(
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, AoaLegacy.id(id)))));
        AoaLegacy.CATALOG.put(id, value);
        REGISTERED_ITEMS.add(id);
    }

    /**
     * The flag makes a second call fail rather than register duplicate ids into the deferred
     * registers.
     */
    public static void register() {
        if (registered) throw new IllegalStateException("Duplicate AoA utility registration");
        registered = true;
        block("extraction_device", () -> new UtilityBlock(Kind.EXTRACTION, properties("extraction_device")
                .noOcclusion().randomTicks()), true);
        block("extraction_device_on", () -> new UtilityBlock(Kind.EXTRACTION_ON, properties("extraction_device_on")
                .noOcclusion().randomTicks()), false);
        block("rune_shrine", () -> new UtilityBlock(Kind.RUNE_SHRINE, properties("rune_shrine")), true);
        block("rune_randomizer", () -> new UtilityBlock(Kind.RUNE_RANDOMIZER,
                properties("rune_randomizer").strength(-1F, 6.0E8F)), true);
        for (Rune rune : RUNES) {
            String id = "rune_post_" + rune.name;
            block(id, () -> new RunePost(rune, properties(id).strength(-1F, 6.0E8F)), true);
            item(rune.name + "_rune");
        }
        item("unpowered_rune"); item("charged_rune"); item("pure_water_stone");
        item("runium_chunk"); item("charged_runium_chunk");
    }

    /**
     * Throws instead of returning null, so a missing rune or stone id fails loudly at the point of
     * use.
     */
    public static Item itemValue(String id) {
        RegistryObject<Item> object = AoaLegacy.CATALOG.get(id);
        if (object == null) throw new IllegalStateException("Missing original AoA functional dependency " + id);
        return object.get();
    }

    /**
     * Compares registry keys, so only the two bowl ids count, whatever their item class.
     */
    public static boolean bowl(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.equals(AoaLegacy.id("stone_bowl")) || id.equals(AoaLegacy.id("diamond_bowl"));
    }

    /**
     * Picks the divisor for extraction XP by level band, e.g. level 10 falls in the band below 17
     * and gives 20, so the award is a twentieth of the XP to the next level.
     */
    public static int extractionDenominator(int level) { return level < 3 ? 5 : level < 9 ? 10 : level < 17 ? 20 : level < 26 ? 35 : level < 41 ? 60 : level < 61 ? 90 : level < 76 ? 150 : level < 99 ? 300 : 500; }
    /**
     * (102 - level) / 6 is integer division: level 0 gives 17, and 17^1.34 ≈ 44.6, so rolls 45–99
     * (55%) succeed; levels 96–101 give 1, so only a roll of 0 fails; levels 97 and up… 99 gives
     * 0, so every roll succeeds.
     */
    public static boolean extractionLoot(int level, int roll) { return roll >= Math.pow((102 - level) / 6, 1.34D); }
    /**
     * Builds params with exactly the keys PLAYER_LOOT_PARAMS requires plus the player's luck, then
     * rolls the named loot table from the server's reloadable registries.
     */
    public static List<ItemStack> loot(ServerPlayer player, String table) {
        LootParams params = new LootParams.Builder(player.level()).withParameter(LootContextParams.ORIGIN, player.position())
                .withParameter(LootContextParams.THIS_ENTITY, player).withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                .withLuck(player.getLuck()).create(PLAYER_LOOT_PARAMS);
        return player.level().getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                AoaLegacy.id(table))).getRandomItems(params);
    }
    /**
     * Empty stacks are ignored; if the inventory cannot take the stack, it is dropped server-side
     * at the player.
     */
    public static void give(Player player, ItemStack stack) { if (stack.isEmpty()) return; if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY); }

    /**
     * Only the off device with a lava source directly above fills: the device becomes the on state
     * and the lava is removed, so the lava is used up in one fill.
     */
    public static boolean tryFill(ServerLevel level, BlockPos position) {
        if (!level.getBlockState(position).is(BLOCKS.get("extraction_device").get())) return false;
        BlockState above = level.getBlockState(position.above());
        if (!above.is(Blocks.LAVA) || !above.getFluidState().isSource()) return false;
        level.setBlock(position, BLOCKS.get("extraction_device_on").get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(position.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Returns SUCCESS on every path except none, so a failed or refused use still consumes the
     * click.
     */
    public static InteractionResult extract(ServerPlayer player, BlockPos position, InteractionHand hand) {
        ServerLevel level = player.level(); ItemStack bowl = player.getItemInHand(hand);
        if (!bowl(bowl)) return InteractionResult.SUCCESS;
        // The block below must be replaceable, unless it lies outside build height, because
        // obsidian may be placed there.
        if (!level.getBlockState(position.below()).canBeReplaced() && !level.isOutsideBuildHeight(position.below())) {
            player.sendOverlayMessage(Component.translatable("message.feedback.extraction.noSpace")); return InteractionResult.SUCCESS; }
        // Read before any change, and the same value drives the roll, the XP formula and the
        // denominator.
        int extractionLevel = PlayerSkills.effective(player, NativeSkillState.Skill.EXTRACTION);
        // The device is reset to off before the roll, so even a failed attempt uses up the lava
        // fill.
        level.setBlock(position, BLOCKS.get("extraction_device").get().defaultBlockState(), Block.UPDATE_ALL);
        if (!AoASkillTriggers.fullSet(player, "extraction")) level.setBlock(position.below(), Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        if (extractionLoot(extractionLevel, player.getRandom().nextInt(100))) {
            // The item is captured before hurtAndBreak, because a bowl that breaks leaves the
            // stack empty and the stat would be awarded to the wrong item.
            Item used = bowl.getItem(); if (!player.getAbilities().instabuild) bowl.hurtAndBreak(1, player, hand);
            for (ItemStack result : loot(player, "skills/extraction/extraction")) give(player, result);
            player.awardStat(Stats.ITEM_USED.get(used));
            // Integer XP for next level divided by the band denominator, e.g. level 10 awards
            // xpForNextLevel(10) / 20.
            PlayerSkills.add(player, NativeSkillState.Skill.EXTRACTION, LegacyRules.xpForNextLevel(extractionLevel) / extractionDenominator(extractionLevel));
            if (level.dimension() == Level.OVERWORLD) PlayerSkills.addTribute(player, "PLUTON", 4);
            player.sendOverlayMessage(Component.translatable("message.feedback.extraction.success"));
        } else player.sendOverlayMessage(Component.translatable("message.feedback.extraction.fail"));
        return InteractionResult.SUCCESS;
    }

    /**
     * Only blank runes (unpowered or charged) are accepted by the shrine and randomizer.
     */
    private static boolean inputRune(ItemStack stack) { return stack.is(itemValue("unpowered_rune")) || stack.is(itemValue("charged_rune")); }

    public static InteractionResult shrine(ServerPlayer player, BlockPos position, InteractionHand hand) {
        ItemStack rune = player.getItemInHand(hand);
        if (!inputRune(rune)) return InteractionResult.SUCCESS;
        // The four rune posts stand two blocks up, three blocks out diagonally from the shrine
        ServerLevel level = player.level(); BlockPos center = position.above(2);
        // The north-east post alone decides which rune is produced; the other three are only
        // checked to match it further down.
        Block block = level.getBlockState(center.north(3).east(3)).getBlock(); Rune produced = block instanceof RunePost post ? post.rune : null;
        // With no post, the whole held stack is consumed (unless creative) as practice for 2 XP
        // per rune.
        if (produced == null) { int count = rune.getCount(); if (!player.getAbilities().instabuild) player.setItemInHand(hand, ItemStack.EMPTY);
            PlayerSkills.add(player, NativeSkillState.Skill.RUNATION, 2 * count); player.sendOverlayMessage(Component.translatable("message.feedback.runeShrine.practice"));
            player.inventoryMenu.broadcastChanges(); return InteractionResult.SUCCESS; }
        // The level check comes before the charged check, so an under-level player gets the skill
        // message even when holding the wrong input.
        if (PlayerSkills.effective(player, NativeSkillState.Skill.RUNATION) < produced.level) {
            player.sendOverlayMessage(Component.translatable("aoa3.skill.insufficient", "RUNATION", produced.level)); return InteractionResult.SUCCESS; }
        // PASS, not SUCCESS, lets the click fall through when an unpowered rune is used on a
        // charged post.
        if (produced.charged && !rune.is(itemValue("charged_rune"))) return InteractionResult.PASS;
        if (!level.getBlockState(center.north(3).west(3)).is(block) || !level.getBlockState(center.south(3).east(3)).is(block)
                || !level.getBlockState(center.south(3).west(3)).is(block)) return InteractionResult.SUCCESS;
        // The full runation set doubles output but not XP, which is always produced.xp per input
        // rune.
        int count = rune.getCount(); int total = count * (AoASkillTriggers.fullSet(player, "runation") ? 2 : 1);
        PlayerSkills.add(player, NativeSkillState.Skill.RUNATION, produced.xp * count);
        // Outside creative the held stack is replaced by up to 64 produced runes, e.g. 40 inputs
        // with the full set give 80: 64 in hand and 16 handed out below; in creative the input
        // stack is kept and everything goes through give.
        if (!player.getAbilities().instabuild) { int moved = Math.min(64, total); player.setItemInHand(hand, new ItemStack(itemValue(produced.name + "_rune"), moved)); total -= moved; }
        while (total > 0) { int moved = Math.min(64, total); give(player, new ItemStack(itemValue(produced.name + "_rune"), moved)); total -= moved; }
        player.inventoryMenu.broadcastChanges(); return InteractionResult.SUCCESS;
    }

    /**
     * Sneaking passes the click through, so the player can place blocks against the randomizer.
     */
    public static InteractionResult randomize(ServerPlayer player, BlockPos position, InteractionHand hand) {
        if (player.isShiftKeyDown()) return InteractionResult.PASS;
        ItemStack rune = player.getItemInHand(hand); if (!inputRune(rune)) return InteractionResult.SUCCESS;
        // Creative players skip the level 20 requirement and do not lose the input rune.
        if (!player.getAbilities().instabuild && PlayerSkills.effective(player, NativeSkillState.Skill.RUNATION) < 20) {
            player.sendOverlayMessage(Component.translatable("aoa3.skill.insufficient", "RUNATION", 20)); return InteractionResult.PASS; }
        if (!player.getAbilities().instabuild) rune.shrink(1);
        for (ItemStack result : loot(player, "blocks/rune_randomizer")) give(player, result);
        // The full runation set rolls the table a second time; XP stays at 5 either way.
        if (AoASkillTriggers.fullSet(player, "runation")) for (ItemStack result : loot(player, "blocks/rune_randomizer")) give(player, result);
        PlayerSkills.add(player, NativeSkillState.Skill.RUNATION, 5F); player.inventoryMenu.broadcastChanges(); return InteractionResult.SUCCESS;
    }

    /**
     * One class serves all four Kind values; behaviour is chosen by switching on kind.
     */
    public static final class UtilityBlock extends Block {
        final Kind kind;
        UtilityBlock(Kind kind, BlockBehaviour.Properties properties) { super(properties); this.kind = kind; }
        /**
         * Only the off device checks for lava; the on device does nothing on ticks.
         */
        @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            if (kind == Kind.EXTRACTION) tryFill(level, position);
        }
        @Override protected void neighborChanged(BlockState state, Level level, BlockPos position, Block sourceBlock,
                                                 Orientation orientation, boolean movedByPiston) {
            if (kind == Kind.EXTRACTION && level instanceof ServerLevel server) tryFill(server, position);
        }
        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position,
                                                        Player player, InteractionHand hand, BlockHitResult hit) {
            // Client-side calls return SUCCESS without acting; the server performs the
            // interaction.
            if (!(player instanceof ServerPlayer server)) return InteractionResult.SUCCESS;
            return switch (kind) {
                // The off device ignores clicks, so it must first be filled with lava.
                case EXTRACTION -> InteractionResult.PASS;
                case EXTRACTION_ON -> extract(server, position, hand);
                case RUNE_SHRINE -> shrine(server, position, hand);
                case RUNE_RANDOMIZER -> randomize(server, position, hand);
            };
        }
    }

    /**
     * A post holds the rune it produces, which the shrine reads through instanceof.
     */
    public static final class RunePost extends Block {
        final Rune rune;
        RunePost(Rune rune, BlockBehaviour.Properties properties) { super(properties); this.rune = rune; }
        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos position,
                                                        Player player, InteractionHand hand, BlockHitResult hit) {
            // The whole water bucket stack is shrunk (no empty bucket is returned), one pure water
            // stone is given and the post is removed; this happens only on the server, while both
            // sides return SUCCESS.
            if (stack.is(Items.WATER_BUCKET)) { if (!level.isClientSide()) { if (!player.getAbilities().instabuild) stack.shrink(1);
                give(player, new ItemStack(itemValue("pure_water_stone"))); level.removeBlock(position, false); } return InteractionResult.SUCCESS; }
            // Any other item passes, so posts otherwise behave as plain blocks.
            return InteractionResult.PASS;
        }
    }
    /**
     * Only static members; no instances.
     */
    private AoAUtilityBlocks() {}
}
