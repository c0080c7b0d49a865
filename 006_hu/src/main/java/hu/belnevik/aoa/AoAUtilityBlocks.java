/*
 * Registers the utility station blocks, the rune posts and their items, and holds the helpers
 * those blocks share: rolling loot with a player context, giving stacks, looking up items by path,
 * and the extraction level tables. register() may run only once. Every block goes through block(),
 * which records its path in BLOCKS and can also register a BlockItem in AoaLegacy.CATALOG and
 * REGISTERED_ITEMS. item() adds plain items, but only when the catalog does not already hold the
 * path. When used, UtilityBlock and RunePost route to parked(), which sends the player an overlay
 * message and consumes the click.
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
import net.minecraft.util.Prediction;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.RegistryObject;

public final class AoAUtilityBlocks {

    /**
     * The parameter set that loot() builds against: create() checks the supplied parameters
     * against it, so these three must be provided there.
     */
    public static final ContextKeySet PLAYER_LOOT_PARAMS = new ContextKeySet.Builder()
            .required(LootContextParams.ORIGIN)
            .required(LootContextParams.THIS_ENTITY)
            .required(LootContextParams.LAST_DAMAGE_PLAYER)
            .build();

    public enum Kind {
        EXTRACTION,
        EXTRACTION_ON,
        RUNE_SHRINE,
        RUNE_RANDOMIZER
    }

    /**
     * The name forms both the rune_post_<name> block path and the <name>_rune item path in
     * register().
     */
    public record Rune(String name, int level, float xp, boolean charged) {
    }

    /**
     * The order here is the order in which posts and rune items are registered.
     */
    public static final List<Rune> RUNES = List.of(
            new Rune("compass", 63, 45.0F, true),
            new Rune("distortion", 65, 50.0F, true),
            new Rune("energy", 36, 22.0F, false),
            new Rune("fire", 8, 7.0F, false),
            new Rune("kinetic", 54, 32.0F, true),
            new Rune("life", 72, 56.0F, true),
            new Rune("poison", 22, 14.0F, false),
            new Rune("lunar", 32, 20.0F, true),
            new Rune("power", 59, 40.0F, false),
            new Rune("storm", 49, 30.0F, true),
            new Rune("strike", 42, 24.0F, false),
            new Rune("water", 15, 10.0F, false),
            new Rune("wind", 0, 4.0F, false),
            new Rune("wither", 30, 15.0F, false)
    );

    /**
     * Maps each path registered through block() to its registry handle, in insertion order. It
     * includes extraction_device_on, which has no item.
     */
    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    /**
     * Holds the paths of items this class registered itself. A path that item() skipped because
     * the catalog already held it is not added.
     */
    public static final Set<String> REGISTERED_ITEMS = new LinkedHashSet<>();
    private static final Map<Block, Rune> POSTS = new IdentityHashMap<>();

    /**
     * The first register() call sets this, so any second call throws.
     */
    private static boolean registered;

    private AoAUtilityBlocks() {
    }

    /**
     * Copies stone's full behaviour, binds the block id for the path, and sets hardness 5 and
     * resistance 6. Callers chain further setters, and a later strength() call replaces these two
     * values.
     */
    public static BlockBehaviour.Properties properties(String path) {
        return BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                .setId(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BLOCK, AoaLegacy.id(path)))
                .strength(5.0F, 6.0F);
    }

    /**
     * The item supplier calls block.get() only when the item is built, after the block exists.
     * Unlike item(), this does no catalog check, so a path already in the catalog is overwritten
     * there.
     */
    private static void block(String path, Supplier<Block> supplier, boolean blockItem) {
        RegistryObject<Block> block = AoaLegacy.BLOCKS.register(path, supplier);
        BLOCKS.put(path, block);
        if (blockItem) {
            RegistryObject<Item> item = AoaLegacy.ITEMS.register(path, () -> new BlockItem(block.get(), new Item.Properties()
                    .setId(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ITEM, AoaLegacy.id(path)))));
            AoaLegacy.CATALOG.put(path, item);
            REGISTERED_ITEMS.add(path);
        }
    }

    /**
     * The early return lets another registration own a shared path without this class registering
     * it a second time.
     */
    private static void item(String path) {
        if (AoaLegacy.CATALOG.containsKey(path)) {
            return;
        }
        RegistryObject<Item> item = AoaLegacy.ITEMS.register(path, () -> new Item(new Item.Properties()
                .setId(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ITEM, AoaLegacy.id(path)))));
        AoaLegacy.CATALOG.put(path, item);
        REGISTERED_ITEMS.add(path);
    }

    public static void register() {
        if (registered) {
            throw new IllegalStateException("Duplicate AoA utility registration");
        }
        registered = true;

        block("extraction_device", () -> new UtilityBlock(Kind.EXTRACTION, properties("extraction_device").noOcclusion()), true);
        // The powered state gets no item and appears only in BLOCKS.
        block("extraction_device_on", () -> new UtilityBlock(Kind.EXTRACTION_ON, properties("extraction_device_on").noOcclusion()), false);
        block("rune_shrine", () -> new UtilityBlock(Kind.RUNE_SHRINE, properties("rune_shrine")), true);
        // A destroy time of -1 makes the block unbreakable, and the very high resistance keeps
        // explosions from removing it. The rune posts use the same values.
        block("rune_randomizer", () -> new UtilityBlock(Kind.RUNE_RANDOMIZER, properties("rune_randomizer").strength(-1.0F, 600_000_000.0F)), true);
        for (Rune rune : RUNES) {
            String path = "rune_post_" + rune.name();
            // The lambda captures this iteration's rune and path, so each post keeps its own rune.
            block(path, () -> new RunePost(rune, properties(path).strength(-1.0F, 600_000_000.0F)), true);
            item(rune.name() + "_rune");
        }
        item("unpowered_rune");
        item("charged_rune");
        item("pure_water_stone");
        item("runium_chunk");
        item("charged_runium_chunk");
    }

    /**
     * Fails with the path in the message rather than returning null. The handle is resolved only
     * here, so callers must wait until item registration has completed.
     */
    public static Item itemValue(String path) {
        RegistryObject<Item> item = AoaLegacy.CATALOG.get(path);
        if (item == null) {
            throw new IllegalStateException("Missing original AoA functional dependency " + path);
        }
        return item.get();
    }

    /**
     * True only for the stone and diamond bowl ids. Any other item gives false, including the
     * vanilla bowl.
     */
    public static boolean bowl(ItemStack stack) {
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key.equals(AoaLegacy.id("stone_bowl")) || key.equals(AoaLegacy.id("diamond_bowl"));
    }

    /**
     * Thresholds are tested from lowest to highest and the first match wins. For example, level 20
     * is below 26 and gives 35. Level 99 and above gives 500, and negative levels give 5.
     */
    public static int extractionDenominator(int level) {
        return level < 3 ? 5 : level < 9 ? 10 : level < 17 ? 20 : level < 26 ? 35
                : level < 41 ? 60 : level < 61 ? 90 : level < 76 ? 150 : level < 99 ? 300 : 500;
    }

    /**
     * (102 - level) / 6 is integer division done before the power. Level 0 gives 17, and 17^1.34
     * is about 44.6, so a roll of 45 passes. Level 90 gives 2, which needs 3. Levels 91 to 96 give
     * base 1, and 97 to 107 give base 0, so any non-negative roll passes. From level 108 the base
     * is negative, Math.pow returns NaN, and every roll fails.
     */
    public static boolean extractionLoot(int level, int roll) {
        return roll >= Math.pow((102 - level) / 6, 1.34);
    }

    /**
     * The player serves as origin, acting entity and last damaging player, and their luck is
     * applied. The table is fetched by its AoA id from the server's reloadable registries, so this
     * must run server side.
     */
    public static List<ItemStack> loot(ServerPlayer player, String path) {
        LootParams parameters = new LootParams.Builder(player.level())
                .withParameter(LootContextParams.ORIGIN, player.position())
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                .withLuck(player.getLuck())
                .create(PLAYER_LOOT_PARAMS);
        LootTable table = player.level().getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, AoaLegacy.id(path)));
        return table.getRandomItems(parameters);
    }

    /**
     * Empty stacks are ignored. Whatever the inventory does not accept is dropped at the player
     * rather than lost.
     */
    public static void give(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }

    public static boolean tryFill(ServerLevel level, BlockPos position) {
        return false;
    }

    public static InteractionResult extract(ServerPlayer player, BlockPos position, InteractionHand hand) {
        return parked(player);
    }

    public static InteractionResult shrine(ServerPlayer player, BlockPos position, InteractionHand hand) {
        return parked(player);
    }

    public static InteractionResult randomize(ServerPlayer player, BlockPos position, InteractionHand hand) {
        return parked(player);
    }

    /**
     * Sneaking returns PASS so normal item use or placement can happen. Otherwise the click is
     * consumed, and only the server side sends the overlay text, so it shows once.
     */
    private static InteractionResult parked(Player player) {
        if (player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer) {
            player.sendOverlayMessage(Component.translatable("aoa3.skill.retired_station"));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * One class serves all four stations; kind is fixed at construction and selects the handler in
     * useItemOn.
     */
    public static final class UtilityBlock extends Block {

        final Kind kind;

        UtilityBlock(Kind kind, BlockBehaviour.Properties properties) {
            super(properties);
            this.kind = kind;
        }

        @Override
        protected InteractionResult useItemOn(
                ItemStack stack,
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                InteractionHand hand,
                BlockHitResult result
        ) {
            // On the client the player is not a ServerPlayer, so parked() returns the same result
            // as on the server without sending the message, keeping both sides in step.
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return parked(player);
            }
            return switch (kind) {
                case EXTRACTION -> parked(serverPlayer);
                case EXTRACTION_ON -> extract(serverPlayer, position, hand);
                case RUNE_SHRINE -> shrine(serverPlayer, position, hand);
                case RUNE_RANDOMIZER -> randomize(serverPlayer, position, hand);
            };
        }
    }

    /**
     * A water bucket is the only item handled; any other item passes so its own use still runs.
     */
    public static final class RunePost extends Block {

        final Rune rune;

        RunePost(Rune rune, BlockBehaviour.Properties properties) {
            super(properties);
            this.rune = rune;
        }

        @Override
        protected InteractionResult useItemOn(
                ItemStack stack,
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                InteractionHand hand,
                BlockHitResult result
        ) {
            return stack.is(Items.WATER_BUCKET) ? parked(player) : InteractionResult.PASS;
        }
    }
}
