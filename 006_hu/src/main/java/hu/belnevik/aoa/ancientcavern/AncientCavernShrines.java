/*
 * Turns four unbreakable shrine blocks in the ancient_cavern dimension into two-way gates to boss
 * rooms. register creates one block and one BlockItem per Gate, and each Shrine forwards
 * right-clicks to activate. activate then decides from the clicked position whether the player is
 * entering or leaving. Entering relies on the Bindings stored by bind: skill and tribute checks, a
 * boss factory and an instance-readiness test. register and bind each accept a single call, and
 * bind must run before any shrine is used.
 */
package hu.belnevik.aoa.ancientcavern;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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

/** The four Ancient Cavern shrines and the bosses they summon. */
public final class AncientCavernShrines {
    /**
     * Skill level is read by skill id and tribute by deity name; addTribute takes a signed delta,
     * and activate passes -20.
     */
    public interface PlayerState {
        int level(Player player, String skillId);
        int tribute(Player player, String deity);
        void addTribute(Player player, String deity, int delta);
    }

    /**
     * activate passes the threshold that was not met, 70 for level or 200 for tribute, as
     * required.
     */
    public interface Feedback {
        void insufficientLevel(ServerPlayer player, String skillId, int required);
        void insufficientTribute(ServerPlayer player, String deity, int required);
    }

    public record Bindings(PlayerState state, Feedback feedback,
                           Map<String, Function<ServerLevel, ? extends Mob>> genuineBosses,
                           Predicate<ServerLevel> instanceReady) {
        /**
         * Map.copyOf makes an immutable copy, so later changes to the caller's map have no effect;
         * it also rejects a null map, null keys and null values.
         */
        public Bindings {
            Objects.requireNonNull(state);
            Objects.requireNonNull(feedback);
            genuineBosses = Map.copyOf(genuineBosses);
            Objects.requireNonNull(instanceReady);
        }
    }

    /**
     * boss is both the factory key and the expected entity path under aoa3; playerTarget and
     * bossTarget are where the player and boss are placed on entry.
     */
    public record Gate(String deity, String skill, String boss, BlockPos playerTarget, BlockPos bossTarget) {}

    /**
     * Order here fixes registration order and the order of BLOCKS and HIDDEN_ITEMS; only EREBON
     * places its boss away from the player's arrival point.
     */
    public static final List<Gate> GATES = List.of(
            new Gate("EREBON", "HUNTER", "penumbra", new BlockPos(-70, 18, 80), new BlockPos(-51, 18, 92)),
            new Gate("LUXON", "RUNATION", "horon", new BlockPos(80, 18, -70), new BlockPos(80, 18, -70)),
            new Gate("PLUTON", "FORAGING", "goldorth", new BlockPos(80, 18, 80), new BlockPos(80, 18, 80)),
            new Gate("SELYAN", "INFUSION", "coniferon", new BlockPos(-60, 18, -65), new BlockPos(-60, 18, -65)));

    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> HIDDEN_ITEMS = new LinkedHashMap<>();

    private static Bindings bindings;

    private AncientCavernShrines() {}

    /**
     * Rejects a second call and any selection lacking a factory for a gate's boss, so activate
     * always finds one; the field is set only after every check passes.
     */
    public static synchronized void bind(Bindings selected) {
        if (bindings != null) throw new IllegalStateException("Duplicate Ancient Cavern shrine owner");
        for (Gate gate : GATES) {
            if (!selected.genuineBosses().containsKey(gate.boss()))
                throw new IllegalStateException("Missing genuine Ancient Cavern boss " + gate.boss());
        }
        bindings = selected;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("aoa3", path);
    }

    /** Registers the unbreakable shrines and their companion BlockItems. */
    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items) {
        if (!BLOCKS.isEmpty()) throw new IllegalStateException("Duplicate Ancient Cavern shrine registration");
        for (Gate gate : GATES) {
            // EREBON gives erebon_shrine, used as the block name, the item name and the path under
            // aoa3.
            String name = gate.deity().toLowerCase(Locale.ROOT) + "_shrine";
            // A hardness of -1 makes the block unbreakable by mining, and the very large
            // resistance keeps explosions from destroying it.
            RegistryObject<Block> block = blocks.register(name, () -> new Shrine(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, id(name))).strength(-1.0F, 6.0E8F)
                    .sound(SoundType.STONE), gate));
            BLOCKS.put(name, block);
            HIDDEN_ITEMS.put(name, items.register(name, () -> new BlockItem(block.get(), new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, id(name))))));
        }
    }

    /** Whether activating this shrine at the given position enters the boss instance rather than leaving it. */
    public static boolean entering(Gate gate, BlockPos pos) {
        // For EREBON, a shrine at (-70, 18, 80) gives x > -20 false and z < 60 false, so it
        // leaves; a shrine at (0, 17, 0) gives x > -20 true, so it enters.
        return switch (gate.deity()) {
            case "EREBON" -> pos.getX() > -20 || pos.getZ() < 60;
            case "LUXON" -> pos.getX() < 60 || pos.getZ() > -20;
            case "PLUTON" -> pos.getX() < 60 || pos.getZ() < 60;
            case "SELYAN" -> pos.getX() > -20 || pos.getZ() > -20;
            default -> throw new IllegalArgumentException("Unknown original deity");
        };
    }

    public static InteractionResult activate(ServerPlayer player, BlockPos pos, Gate gate) {
        ServerLevel level = player.level();
        if (!level.getServer().isSameThread()) throw new IllegalStateException("Shrine mutation must run on server thread");
        // Sneaking, or clicking a shrine outside aoa3:ancient_cavern, does nothing but still
        // reports success.
        if (player.isShiftKeyDown() || !level.dimension().identifier().equals(id("ancient_cavern"))) return InteractionResult.SUCCESS;
        Bindings active = Objects.requireNonNull(bindings, "Missing genuine shrine bindings");
        // Fails before any teleport or charge when the instance is not yet usable.
        if (!active.instanceReady().test(level)) return InteractionResult.FAIL;
        BlockPos target = new BlockPos(0, 17, 0); // return point when leaving a boss instance
        if (!entering(gate, pos)) {
            player.teleportTo(target.getX(), target.getY(), target.getZ());
            return InteractionResult.SUCCESS;
        }
        boolean creative = player.getAbilities().instabuild;
        if (!creative) {
            // Level is checked first, so a player below 70 only hears about level; the tribute
            // message comes once level is met.
            if (active.state().level(player, gate.skill()) < 70) {
                active.feedback().insufficientLevel(player, gate.skill(), 70);
                return InteractionResult.SUCCESS;
            }
            if (active.state().tribute(player, gate.deity()) < 200) {
                active.feedback().insufficientTribute(player, gate.deity(), 200);
                return InteractionResult.SUCCESS;
            }
        }
        Mob boss = Objects.requireNonNull(active.genuineBosses().get(gate.boss()).apply(level));
        // The boss must be in this level and have the type id aoa3 plus the gate's boss name, such
        // as aoa3:penumbra; otherwise this throws before anything spawns.
        if (boss.level() != level || !BuiltInRegistries.ENTITY_TYPE.getKey(boss.getType()).equals(id(gate.boss())))
            throw new IllegalStateException("Fake original shrine boss");
        boss.setPos(gate.bossTarget().getX(), gate.bossTarget().getY(), gate.bossTarget().getZ());
        boss.setYRot(0.0F);
        boss.setXRot(0.0F);
        // If the world rejects the entity, nothing has been charged and the player stays put.
        if (!level.addFreshEntity(boss)) return InteractionResult.FAIL;
        // Each entry costs 20 tribute: a player at exactly 200 drops to 180 and cannot enter again
        // until back at 200.
        if (!creative) active.state().addTribute(player, gate.deity(), -20);
        // Move only after a successful spawn and charge.
        player.teleportTo(gate.playerTarget().getX(), gate.playerTarget().getY(), gate.playerTarget().getZ());
        return InteractionResult.SUCCESS;
    }

    public static final class Shrine extends Block {
        private final Gate gate;
        Shrine(BlockBehaviour.Properties properties, Gate gate) { super(properties); this.gate = gate; }
        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Non-server players get SUCCESS with no effect, so only the server runs activate.
            return player instanceof ServerPlayer serverPlayer ? activate(serverPlayer, pos, gate) : InteractionResult.SUCCESS;
        }
        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Clicking with an item in hand behaves the same as with an empty hand.
            return useWithoutItem(state, level, pos, player, hit);
        }
    }
}
