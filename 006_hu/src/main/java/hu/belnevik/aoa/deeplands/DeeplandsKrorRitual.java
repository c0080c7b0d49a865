/*
 * The Kror ritual of the Deeplands charging stations and Kror pillars. A player charges a boulder
 * dash at a charging table by spending Energy; the charged boulder dash, used on a Kror altar, is
 * consumed and Kror, the Deeplands boss, rises above the altar. Each altar holds one living Kror at
 * a time. register adds both blocks and their items, bind supplies the boulder dash item, the Kror
 * factory and the Energy cost, and registerEvents forgets the altars when the server stops.
 */
package hu.belnevik.aoa.deeplands;

import hu.belnevik.aoa.AoAUtilityBlocks;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class DeeplandsKrorRitual {
    /** Energy a charge costs. */
    public static final float CHARGE_ENERGY = 50F;
    private static final String CHARGED = "aoa3:charged";
    public static RegistryObject<Block> CHARGING_TABLE;
    public static RegistryObject<Block> KROR_ALTAR;
    private static Dependencies dependencies;
    /** The Kror raised at each altar, by level and altar position. */
    private static final Map<String, UUID> ACTIVE = new ConcurrentHashMap<>();

    public interface EnergyCost {
        /** Spends the amount of Energy; false when the player has too little. */
        boolean spend(Player player, float amount);
    }

    public record Dependencies(Supplier<Item> boulderDash, Function<Level, ? extends Mob> kror, EnergyCost energy) {
        public Dependencies {
            Objects.requireNonNull(boulderDash);
            Objects.requireNonNull(kror);
            Objects.requireNonNull(energy);
        }
    }

    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items,
            Map<String, RegistryObject<Item>> itemMap) {
        if (KROR_ALTAR != null) throw new IllegalStateException("Duplicate Deeplands Kror ritual");
        CHARGING_TABLE = blocks.register("charging_table", () -> new ChargingTable(properties("charging_table")));
        KROR_ALTAR = blocks.register("kror_altar", () -> new KrorAltar(properties("kror_altar")));
        item(items, itemMap, "charging_table", CHARGING_TABLE);
        item(items, itemMap, "kror_altar", KROR_ALTAR);
    }

    public static synchronized void bind(Dependencies values) {
        if (dependencies != null) throw new IllegalStateException("Duplicate Deeplands Kror ritual binding");
        dependencies = Objects.requireNonNull(values);
    }

    public static void registerEvents() {
        ServerStoppedEvent.BUS.addListener(event -> ACTIVE.clear());
    }

    public static void requireReady() {
        if (KROR_ALTAR == null || dependencies == null)
            throw new IllegalStateException("Original Kror ritual blocks and bindings required");
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("aoa3", path);
    }

    /** Unbreakable in survival, like the other structure functional blocks. */
    private static BlockBehaviour.Properties properties(String path) {
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id(path)))
                .strength(-1F, 3_600_000F).sound(SoundType.STONE).noLootTable();
    }

    private static void item(DeferredRegister<Item> items, Map<String, RegistryObject<Item>> itemMap, String path,
            RegistryObject<Block> block) {
        if (itemMap.containsKey(path)) throw new IllegalStateException("Duplicate AoA item " + path);
        itemMap.put(path, items.register(path, () -> new BlockItem(block.get(),
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(path))))));
    }

    public static boolean charged(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr(CHARGED, false);
    }

    private static void message(Player player, String key) {
        player.sendSystemMessage(Component.translatable(key));
    }

    /** Charges one boulder dash for Energy; a charged stack of one is marked in place, a larger one gives a charged copy. */
    static final class ChargingTable extends Block {
        ChargingTable(Properties properties) { super(properties); }

        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                Player player, InteractionHand hand, BlockHitResult hit) {
            requireReady();
            if (!stack.is(dependencies.boulderDash().get())) return InteractionResult.TRY_WITH_EMPTY_HAND;
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (charged(stack)) {
                message(player, "aoa3.kror.already_charged");
                return InteractionResult.SUCCESS;
            }
            if (!dependencies.energy().spend(player, CHARGE_ENERGY)) {
                message(player, "aoa3.kror.no_energy");
                return InteractionResult.SUCCESS;
            }
            ItemStack result = stack.copyWithCount(1);
            CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> tag.putBoolean(CHARGED, true));
            stack.shrink(1);
            if (stack.isEmpty()) player.setItemInHand(hand, result);
            else AoAUtilityBlocks.give(player, result);
            message(player, "aoa3.kror.charged");
            return InteractionResult.SUCCESS;
        }
    }

    /** Takes a charged boulder dash and raises Kror two blocks above the altar. */
    static final class KrorAltar extends Block {
        KrorAltar(Properties properties) { super(properties); }

        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                Player player, InteractionHand hand, BlockHitResult hit) {
            requireReady();
            if (!stack.is(dependencies.boulderDash().get())) return InteractionResult.TRY_WITH_EMPTY_HAND;
            if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
            if (!charged(stack)) {
                message(player, "aoa3.kror.not_charged");
                return InteractionResult.SUCCESS;
            }
            String altar = server.dimension().identifier() + "@" + pos.asLong();
            UUID previous = ACTIVE.get(altar);
            Entity living = previous == null ? null : server.getEntity(previous);
            if (living != null && living.isAlive()) {
                message(player, "aoa3.kror.already_summoned");
                return InteractionResult.SUCCESS;
            }
            Mob kror = Objects.requireNonNull(dependencies.kror().apply(server), "Kror factory failed");
            kror.setPos(pos.getX() + 0.5, pos.getY() + 2, pos.getZ() + 0.5);
            if (!server.addFreshEntity(kror)) throw new IllegalStateException("Kror spawn rejected");
            ACTIVE.put(altar, kror.getUUID());
            if (!player.getAbilities().instabuild) stack.shrink(1);
            message(player, "aoa3.kror.summoned");
            return InteractionResult.SUCCESS;
        }
    }

    private DeeplandsKrorRitual() {}
}
