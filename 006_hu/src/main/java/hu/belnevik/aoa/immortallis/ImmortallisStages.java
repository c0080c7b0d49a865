/*
 * Registers the Immortallis stage blocks and runs the realm's staged progression. Nine progressor
 * blocks each open one stage, and two accumulator blocks take gold offerings that raise the PLUTON
 * tribute. bind must be called once with the tribute store, boss factories, feedback sink and
 * readiness checks before any block is used. Every server-side use goes through ready, which
 * checks the thread, the dimension, the registered items and entities, and the bound instance
 * predicate. Stage gates read tributes, consume coins, spawn bosses and teleport the player, and
 * each outcome increments a named counter in COUNTS.
 */
package hu.belnevik.aoa.immortallis;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Immortallis progression blocks and their stage logic. */
public final class ImmortallisStages {
    /** Per-player tribute store; this class only reads and changes it through these calls. */
    public interface Tributes {
        int get(Player player, String elementName);
        void add(Player player, String elementName, int amount);
        void resetAll(Player player);
    }

    /** Sends feedback to a player by {@code message.feedback.*} translation key. */
    public interface Feedback {
        void emit(
                ServerPlayer player,
                String key,
                boolean actionBar,
                ChatFormatting formatting,
                Object... arguments);
    }

    /**
     * Everything the stage logic needs from outside: the tribute store, one mob factory per boss
     * id, the feedback sink, a per-level readiness test and a dependency check that requireReady
     * runs first.
     */
    public record Bindings(
            Tributes tribute,
            Map<String, Function<ServerLevel, ? extends Mob>> bosses,
            Feedback feedback,
            Predicate<ServerLevel> actualInstanceReady,
            Runnable requireDependencies) {
        public Bindings {
            Objects.requireNonNull(tribute);
            // Map.copyOf rejects a null map, null keys and null values, and yields an unmodifiable
            // map, so the factories seen by boss cannot change after construction.
            bosses = Map.copyOf(bosses);
            Objects.requireNonNull(feedback);
            Objects.requireNonNull(actualInstanceReady);
            Objects.requireNonNull(requireDependencies);
        }
    }

    /**
     * bind requires a factory for each of these ids, and requireReady requires each one as a
     * registered entity type under aoa3. Each id also names the boss that its even stage in
     * activate spawns.
     */
    public static final List<String> BOSS_IDS = List.of("klobber", "proshield", "mirage", "flash");
    /**
     * Filled by register in insertion order: progressors 1 to 9, then the gold and pure gold
     * accumulators. A non-empty map makes a second register call throw.
     */
    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    /**
     * Holds the block items under the same paths as BLOCKS.
     */
    public static final Map<String, RegistryObject<Item>> HIDDEN_BLOCK_ITEMS = new LinkedHashMap<>();
    /**
     * Outcome counters such as activated_3, gate_not_met_6 or rejected_wrong_realm. LongAdder
     * values in a concurrent map let increments from any thread proceed without a lock.
     */
    public static final ConcurrentHashMap<String, LongAdder> COUNTS = new ConcurrentHashMap<>();

    /**
     * Written once by bind under the class lock. It is volatile so that ready sees it without
     * locking.
     */
    private static volatile Bindings bindings;

    /**
     * Only the first binding is accepted, and a second call throws even with an equal value. The
     * factory map may carry extra keys but must cover every BOSS_IDS entry, because boss uses the
     * looked-up factory without a null check.
     */
    public static synchronized void bind(Bindings next) {
        if (bindings != null) {
            throw new IllegalStateException("Duplicate Immortallis stage binding");
        }
        if (!next.bosses().keySet().containsAll(BOSS_IDS)) {
            throw new IllegalArgumentException("Missing genuine original Immortallis stageboss factory");
        }
        bindings = next;
    }

    /**
     * All ids, including the realm dimension and the boss entity types, live in the aoa3
     * namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("aoa3", path);
    }

    private static void count(String key) {
        COUNTS.computeIfAbsent(key, ignored -> new LongAdder()).increment();
    }

    /**
     * The key is checked first, so a missing id throws here and the error names that id.
     */
    private static Item item(String path) {
        Identifier identifier = id(path);
        if (!BuiltInRegistries.ITEM.containsKey(identifier)) {
            throw new IllegalStateException("Missing genuine Immortallis item " + identifier);
        }
        return BuiltInRegistries.ITEM.getValue(identifier);
    }

    /** Checks the bound callbacks and that every required item and boss entity type is registered. */
    public static void requireReady() {
        // A null binding throws here with this message before any registry is checked. The
        // dependency callback runs before the item and entity checks.
        Objects.requireNonNull(bindings, "Original Immortallis stage callbacks absent")
                .requireDependencies()
                .run();
        // These are coins 0 to 4, which the odd stages 1, 3, 5, 7 and 9 consume.
        for (int stage = 0; stage <= 4; stage++) {
            item("progress_coin" + stage);
        }
        for (String path : List.of("impure_gold", "pure_gold", "return_crystal")) {
            item(path);
        }
        for (String boss : BOSS_IDS) {
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id(boss))) {
                throw new IllegalStateException("Missing original stage actor " + boss);
            }
        }
    }

    /** Registers the nine progressor blocks and both accumulators, each with a block item. */
    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items) {
        // Registration happens only once. Because BLOCKS is filled during the first call, a repeat
        // throws before anything is registered twice.
        if (!BLOCKS.isEmpty()) {
            throw new IllegalStateException("Duplicate Immortallis stage blocks");
        }
        for (int stage = 1; stage <= 9; stage++) {
            // Each iteration gets its own final copy of the stage for the lambda, which runs later
            // when the registry builds the block.
            final int originalStage = stage;
            register(
                    blocks,
                    items,
                    "immortallis_progressor_" + stage,
                    properties -> new Progressor(properties, originalStage));
        }
        register(blocks, items, "gold_accumulator", properties -> new Accumulator(properties, false));
        register(blocks, items, "pure_gold_accumulator", properties -> new Accumulator(properties, true));
    }

    private static void register(
            DeferredRegister<Block> blocks,
            DeferredRegister<Item> items,
            String path,
            Function<BlockBehaviour.Properties, Block> factory) {
        // A hardness of -1 makes the block unbreakable by normal mining, and the huge second value
        // makes it resist explosions.
        RegistryObject<Block> block = blocks.register(path, () -> factory.apply(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, id(path)))
                .strength(-1.0F, 6.0E8F)
                .sound(SoundType.STONE)));
        BLOCKS.put(path, block);
        // block.get() sits inside the item supplier, so the block is read only when the item is
        // built, after the block registry has created it.
        HIDDEN_BLOCK_ITEMS.put(path, items.register(path, () -> new BlockItem(
                block.get(),
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(path))))));
    }

    /**
     * Returns the binding when a stage action may proceed. It returns null, after counting the
     * reason, when the player is outside the realm or the instance is not ready. It throws off the
     * server thread, or when requireReady fails.
     */
    private static Bindings ready(ServerPlayer player) {
        ServerLevel level = player.level();
        if (!level.getServer().isSameThread()) {
            throw new IllegalStateException("Immortallis stage mutation must run on server thread");
        }
        if (!level.dimension().identifier().equals(id("immortallis"))) {
            count("rejected_wrong_realm");
            return null;
        }
        // This runs on every use, so unregistered coins, gold or bosses fail loudly at the first
        // interaction, not partway through a stage.
        requireReady();
        Bindings current = bindings;
        if (!current.actualInstanceReady().test(level)) {
            count("rejected_instance_not_ready");
            return null;
        }
        return current;
    }

    private static boolean matches(ItemStack stack, Item item) {
        // The comparison is with a fresh stack of the item with its default components, so a coin
        // whose components differ, such as a renamed one, does not match.
        return !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, new ItemStack(item));
    }

    /** Consumes one matching coin from hands, inventory or armor slots; creative players keep the coin. */
    public static boolean consumeInventoryCoin(Player player, String path) {
        // A creative player passes without any stack being searched, and the item id is not even
        // checked.
        if (player.getAbilities().instabuild) {
            return true;
        }
        Item coin = item(path);
        // The search order is main hand, off hand, the non-equipment inventory, then armor from
        // feet to head. Only the first match loses one item.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (matches(stack, coin)) {
                stack.shrink(1);
                return true;
            }
        }
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (matches(stack, coin)) {
                stack.shrink(1);
                return true;
            }
        }
        for (EquipmentSlot slot : List.of(
                EquipmentSlot.FEET,
                EquipmentSlot.LEGS,
                EquipmentSlot.CHEST,
                EquipmentSlot.HEAD)) {
            ItemStack stack = player.getItemBySlot(slot);
            if (matches(stack, coin)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a chat line, not an action bar, under the immortallisProgression key prefix, with no
     * arguments.
     */
    private static void say(Bindings current, ServerPlayer player, String key, ChatFormatting defaultColor) {
        current.feedback().emit(
                player,
                "message.feedback.immortallisProgression." + key,
                false,
                defaultColor);
    }

    /**
     * Builds the boss for path, places it at the given block coordinates and adds it to the
     * player's level. It returns false only when the level refuses the entity.
     */
    private static boolean boss(
            Bindings current,
            ServerPlayer player,
            String path,
            int x,
            int y,
            int z) {
        ServerLevel level = player.level();
        // A lookup cannot miss for the paths used in activate, because bind checks that the map
        // covers BOSS_IDS. A factory that returns null throws here.
        Mob mob = Objects.requireNonNull(current.bosses().get(path).apply(level));
        // The factory must build the mob in this same level and of the entity type registered as
        // aoa3:path. For example, a klobber factory that returns a mirage throws.
        if (mob.level() != level || !BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).equals(id(path))) {
            throw new IllegalStateException("Wrong genuine Immortallis stage boss implementation");
        }
        mob.setPos(x, y, z);
        if (!level.addFreshEntity(mob)) {
            count("rejected_boss_add");
            return false;
        }
        return true;
    }

    /**
     * Runs the gate for stage 1 to 9. FAIL is returned only when ready refuses. A gate that is met
     * or not met both return SUCCESS, and the counter tells them apart.
     */
    public static InteractionResult activate(ServerPlayer player, int stage) {
        Bindings current = ready(player);
        if (current == null) {
            return InteractionResult.FAIL;
        }
        Tributes tribute = current.tribute();
        boolean opened = false;
        // Odd stages spend a progress coin. Even stages need a tribute level, and only after that
        // check passes is the boss spawned, because && stops at the first false.
        switch (stage) {
            case 1:
                if (consumeInventoryCoin(player, "progress_coin0")) {
                    ItemStack crystal = new ItemStack(item("return_crystal"));
                    // When the return crystal does not fit, the player gets an action-bar notice,
                    // all tributes are reset and a coin is dropped at the player instead of
                    // teleporting.
                    if (!player.getInventory().add(crystal)) {
                        current.feedback().emit(
                                player,
                                "message.feedback.item.returnCrystal.noSpace",
                                true,
                                ChatFormatting.WHITE);
                        tribute.resetAll(player);
                        // Give back the coin consumed above.
                        player.spawnAtLocation(player.level(), new ItemStack(item("progress_coin0")), 0.5F);
                    } else {
                        say(current, player, "goldStart.0", ChatFormatting.GOLD);
                        say(current, player, "goldStart.1", ChatFormatting.GOLD);
                        player.teleportTo(28.0D, 20.0D, 2.0D);
                    }
                    // This branch counts as opened whether or not the crystal fit.
                    opened = true;
                }
                break;
            case 2:
                // The gold stage caps impure offerings at 100 PLUTON, so reaching 100 or more
                // unlocks klobber.
                if (tribute.get(player, "PLUTON") >= 100 && boss(current, player, "klobber", 69, 21, 4)) {
                    player.teleportTo(67.0D, 21.0D, 2.0D);
                    say(current, player, "klobberStart", ChatFormatting.DARK_AQUA);
                    opened = true;
                }
                break;
            case 3:
                if (consumeInventoryCoin(player, "progress_coin1")) {
                    say(current, player, "skeletalSpiritsStart", ChatFormatting.RED);
                    player.teleportTo(81.0D, 21.0D, 2.0D);
                    opened = true;
                }
                break;
            case 4:
                if (tribute.get(player, "EREBON") >= 100 && boss(current, player, "proshield", 123, 21, 6)) {
                    player.teleportTo(122.0D, 21.0D, 2.0D);
                    say(current, player, "proshieldStart", ChatFormatting.DARK_AQUA);
                    opened = true;
                }
                break;
            case 5:
                if (consumeInventoryCoin(player, "progress_coin2")) {
                    say(current, player, "pureGoldStart.0", ChatFormatting.GOLD);
                    say(current, player, "pureGoldStart.1", ChatFormatting.GOLD);
                    player.teleportTo(141.0D, 24.0D, 2.0D);
                    opened = true;
                }
                break;
            case 6:
                // Stage 6 needs exactly 200 PLUTON. A total of 210 fails this gate.
                if (tribute.get(player, "PLUTON") == 200 && boss(current, player, "mirage", 177, 24, -2)) {
                    player.teleportTo(168.0D, 24.0D, 7.0D);
                    say(current, player, "mirageStart", ChatFormatting.DARK_AQUA);
                    opened = true;
                }
                break;
            case 7:
                if (consumeInventoryCoin(player, "progress_coin3")) {
                    say(current, player, "evilSpiritsStart", ChatFormatting.RED);
                    player.teleportTo(189.0D, 20.0D, 2.0D);
                    opened = true;
                }
                break;
            case 8:
                if (tribute.get(player, "EREBON") == 200 && boss(current, player, "flash", 235, 22, 10)) {
                    player.teleportTo(233.0D, 21.0D, 3.0D);
                    say(current, player, "flashStart", ChatFormatting.DARK_AQUA);
                    opened = true;
                }
                break;
            case 9:
                if (consumeInventoryCoin(player, "progress_coin4")) {
                    player.teleportTo(0.0D, 20.0D, 0.0D);
                    // The crystal is taken if present, and its result is ignored, so the exit
                    // works without one. The tributes reset for the next run.
                    consumeInventoryCoin(player, "return_crystal");
                    tribute.resetAll(player);
                    opened = true;
                }
                break;
            default:
                throw new IllegalArgumentException("Original Immortallis stage must be1..9");
        }
        // For example, stage 4 with only 80 EREBON counts gate_not_met_4.
        count((opened ? "activated_" : "gate_not_met_") + stage);
        return InteractionResult.SUCCESS;
    }

    /** Block that activates its stage when a server player uses it. */
    public static final class Progressor extends Block {
        /**
         * Which activate case this block runs, from 1 to 9, fixed at registration.
         */
        final int stage;

        Progressor(BlockBehaviour.Properties properties, int stage) {
            super(properties);
            this.stage = stage;
        }

        @Override
        protected InteractionResult useWithoutItem(
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                BlockHitResult hit) {
            // Only the server player runs the stage. Other players get SUCCESS with no change.
            return player instanceof ServerPlayer server
                    ? activate(server, stage)
                    : InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useItemOn(
                ItemStack stack,
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                InteractionHand hand,
                BlockHitResult hit) {
            // The held item is ignored, so using the block with an item behaves the same as using
            // it empty-handed.
            return useWithoutItem(state, level, position, player, hit);
        }
    }

    /** Gold offering block; pure mode is decided by the registered block, not by the held item. */
    public static final class Accumulator extends Block {
        /**
         * Chooses the accepted item (pure_gold or impure_gold), the tribute rule and the end
         * message.
         */
        final boolean pure;

        Accumulator(BlockBehaviour.Properties properties, boolean pure) {
            super(properties);
            this.pure = pure;
        }

        @Override
        protected InteractionResult useWithoutItem(
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                BlockHitResult hit) {
            // Empty-handed use does nothing, because an offering needs the gold stack that
            // useItemOn receives.
            return InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useItemOn(
                ItemStack stack,
                BlockState state,
                Level level,
                BlockPos position,
                Player player,
                InteractionHand hand,
                BlockHitResult hit) {
            if (!(player instanceof ServerPlayer server)) {
                return InteractionResult.SUCCESS;
            }
            Bindings current = ready(server);
            if (current == null) {
                return InteractionResult.FAIL;
            }
            // Any other held item leaves the tribute untouched and still returns SUCCESS.
            if (stack.is(item(pure ? "pure_gold" : "impure_gold"))) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                // Impure gold tops PLUTON up to 100 at most. From 90 it adds 10, giving 100. Pure
                // gold always adds 20, so 180 becomes 200.
                int before = current.tribute().get(player, "PLUTON");
                current.tribute().add(
                        player,
                        "PLUTON",
                        pure ? 20 : Math.max(0, Math.min(100 - before, 20)));
                int after = current.tribute().get(player, "PLUTON");
                // The end message fires at 100 or more for impure gold, but only at exactly 200
                // for pure gold, the value stage 6 requires.
                if (pure ? after == 200 : after >= 100) {
                    current.feedback().emit(
                            server,
                            "message.feedback.immortallisProgression." + (pure ? "pureGoldEnd" : "goldEnd"),
                            true,
                            ChatFormatting.WHITE,
                            player.getDisplayName());
                }
                // The counter is incremented only when a matching gold stack was used.
                count(pure ? "pure_gold_offered" : "impure_gold_offered");
            }
            return InteractionResult.SUCCESS;
        }
    }

    private ImmortallisStages() {
    }
}
