/*
 * Registers six colored crystal creators, a crystal extension shrine, a power station and a plain
 * crystallanium block, each with a block item, and implements their right-click behaviour. Hooks
 * for building the Crystocore mob, handing items to players and playing the creator sound are
 * installed once through bind. Every use handler calls requireReady before it relies on those
 * hooks. World state changes only on the server thread of a ServerLevel: creators swap gemstones
 * for crystals, the shrine trades a rainbow druse plus nearby dropped crystals for a giant
 * crystal, and the station spends a giant crystal to spawn the Crystocore.
 */
package hu.belnevik.aoa.crystevia;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Crystal creators, the crystal extension shrine and the Crystocore power station with their use controllers. */
public final class CrysteviaFunctionalBlocks {
    /**
     * Fixed color order that the registration, ore and palette code all iterate; each color yields
     * item paths such as blue_gemstones and blue_crystal.
     */
    public static final List<String> COLORS = List.of("blue", "green", "purple", "red", "white", "yellow");
    /**
     * Keyed by color in COLORS order and filled only by register.
     */
    public static final Map<String, RegistryObject<Block>> CREATORS = new LinkedHashMap<>();
    /**
     * These stay null until register runs, and EXTENSION_SHRINE being non-null is what rejects a
     * second registration.
     */
    public static RegistryObject<Block> EXTENSION_SHRINE, POWER_STATION, CRYSTALLANIUM;

    /**
     * The three hooks below stay null until bind runs and are read by every use handler.
     */
    private static Function<ServerLevel, ? extends Mob> crystocoreFactory;
    private static BiConsumer<Player, ItemStack> give;
    private static Consumer<BlockSound> creatorSound;
    public record BlockSound(ServerLevel level, BlockPos position) {}

    /**
     * One-shot install of the hooks: a non-null give marks an earlier binding, so a second call
     * throws even with different arguments, and each null argument throws NullPointerException.
     */
    public static synchronized void bind(Function<ServerLevel, ? extends Mob> factory, BiConsumer<Player, ItemStack> giver, Consumer<BlockSound> sound) {
        if (give != null) throw new IllegalStateException("Duplicate Crystevia controller binding");
        crystocoreFactory = Objects.requireNonNull(factory);
        give = Objects.requireNonNull(giver);
        creatorSound = Objects.requireNonNull(sound);
    }
    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("aoa3", path); }
    /**
     * Looks up an item in the aoa3 namespace and throws, rather than returning a default, when the
     * id is not registered.
     */
    public static Item item(String path) { Identifier identifier = id(path); if (!BuiltInRegistries.ITEM.containsKey(identifier)) throw new IllegalStateException("Missing genuine original Crystevia item " + identifier); return BuiltInRegistries.ITEM.getValue(identifier); }
    /**
     * Fails fast unless bind has run and every gemstone, crystal, druse and giant crystal item
     * resolves, so no handler runs with only part of its dependencies.
     */
    public static void requireReady() { if (give == null || crystocoreFactory == null || creatorSound == null) throw new IllegalStateException("Original Crystevia controllers require genuine boss/item/gift/sound bindings"); for (String color : COLORS) { item(color + "_gemstones"); item(color + "_crystal"); } item("rainbow_druse"); item("giant_crystal"); }

    private static BlockBehaviour.Properties props(String path) { return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id(path))); }
    /**
     * Scales a resistance by three fifths: 5.0 becomes 3.0, and 1,000,000,000 becomes 600,000,000.
     */
    private static float resistance(float legacyResistance) { return legacyResistance * 3.0F / 5.0F; }

    /**
     * Queues every block and its item on the deferred registers and records each item in the
     * shared items map; a second call throws.
     */
    public static void register(DeferredRegister<Block> blockRegister, DeferredRegister<Item> itemRegister, Map<String, RegistryObject<Item>> items) {
        if (EXTENSION_SHRINE != null) throw new IllegalStateException("Duplicate Crystevia functional blocks");
        for (String color : COLORS) {
            String path = color + "_crystal_creator";
            // Negative hardness makes the creators unbreakable; the path and color are captured so
            // the supplier builds the block only when the registry fires.
            RegistryObject<Block> entry = blockRegister.register(path, () -> new Creator(props(path).strength(-1.0F, resistance(1_000_000_000.0F)).sound(SoundType.GLASS), color));
            CREATORS.put(color, entry); blockItem(itemRegister, items, path, entry);
        }
        EXTENSION_SHRINE = blockRegister.register("crystal_extension_shrine", () -> new Shrine(props("crystal_extension_shrine").strength(-1.0F, resistance(1_000_000_000.0F)).sound(SoundType.GLASS)));
        POWER_STATION = blockRegister.register("power_station", () -> new PowerStation(props("power_station").strength(-1.0F, resistance(1_000_000_000.0F)).sound(SoundType.STONE)));
        // Crystallanium is the only breakable block here and has no use handler of its own.
        CRYSTALLANIUM = blockRegister.register("crystallanium", () -> new Block(props("crystallanium").strength(1.0F, resistance(5.0F)).sound(SoundType.GLASS).friction(1.125F)));
        blockItem(itemRegister, items, "crystal_extension_shrine", EXTENSION_SHRINE); blockItem(itemRegister, items, "power_station", POWER_STATION); blockItem(itemRegister, items, "crystallanium", CRYSTALLANIUM);
    }
    /**
     * Throws if the shared map already holds this path; the BlockItem supplier calls block.get()
     * only when items register, after blocks exist.
     */
    private static void blockItem(DeferredRegister<Item> register, Map<String, RegistryObject<Item>> items, String path, RegistryObject<Block> block) { if(items.containsKey(path)) throw new IllegalStateException("Duplicate Crystevia item " + path); items.put(path, register.register(path, () -> new BlockItem(block.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(path)))))); }

    public static final class Creator extends Block {
        final String color; Creator(BlockBehaviour.Properties properties, String color) { super(properties); this.color = color; }
        /**
         * An empty-hand use reports success without changing anything.
         */
        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.SUCCESS; }
        /**
         * Replaces the whole held stack of this creator's gemstones with the same count of
         * crystals; other items and the client side only report success.
         */
        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            requireReady();
            if (level instanceof ServerLevel server && stack.is(item(color + "_gemstones"))) {
                // The give and sound hooks are called only on the server thread; a call from any
                // other thread throws before inventories change.
                if (!server.getServer().isSameThread()) throw new IllegalStateException("Crystal conversion must run on server thread");
                // The hand is cleared before give runs, so 12 blue gemstones become 12 blue
                // crystals with no gemstone left behind.
                ItemStack converted = new ItemStack(item(color + "_crystal"), stack.getCount()); player.setItemInHand(hand, ItemStack.EMPTY); give.accept(player, converted); creatorSound.accept(new BlockSound(server, pos));
            }
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * True when the stack is the crystal item of any color; every crystal item must be registered
     * or item throws.
     */
    private static boolean crystal(ItemStack stack) { for (String color : COLORS) if (stack.is(item(color + "_crystal"))) return true; return false; }

    public static final class Shrine extends Block {
        Shrine(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * Two-phase trade: every planned take from dropped crystals is checked first and only then
         * consumed, so a failed check leaves the world untouched.
         */
        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Any item other than a rainbow druse passes the use on to other handlers.
            requireReady(); if (!stack.is(item("rainbow_druse"))) return InteractionResult.PASS;
            if (level instanceof ServerLevel server) {
                if (!server.getServer().isSameThread()) throw new IllegalStateException("Crystal shrine transaction must run on server thread");
                // The search box reaches 5 blocks out horizontally and 1 block up and down from
                // the shrine's corner coordinates.
                AABB area = new AABB(pos.getX()-5,pos.getY()-1,pos.getZ()-5,pos.getX()+5,pos.getY()+1,pos.getZ()+5);
                List<ItemEntity> entities = server.getEntitiesOfClass(ItemEntity.class, area, e -> !e.isRemoved() && !e.getItem().isEmpty() && crystal(e.getItem()));
                // Copies taken now let the later check notice stacks whose item or components
                // changed since the search.
                List<ItemStack> snapshots = entities.stream().map(e -> e.getItem().copy()).toList();
                // The plan is built only from the stack counts, in entity-list order, and refers
                // back to entities by index.
                var plan = CrystalCountPlan.ten(snapshots.stream().map(ItemStack::getCount).toList());
                // An empty plan means the crystals on the ground do not suffice; the player is
                // told, and nothing is consumed.
                if (plan.isEmpty()) { if(player instanceof ServerPlayer p) p.sendSystemMessage(Component.translatable("message.feedback.crystalExtensionShrine.crystals")); return InteractionResult.SUCCESS; }
                ItemStack expectedDruse = stack.copy(); ItemStack giant = new ItemStack(item("giant_crystal"));
                // Aborts unless the hand still holds a druse stack with the same item, components
                // and count as at the start.
                if (!ItemStack.isSameItemSameComponents(player.getItemInHand(hand), expectedDruse) || player.getItemInHand(hand).getCount() != expectedDruse.getCount()) return InteractionResult.FAIL;
                // Each planned entity must still be alive, in this level and inside the box, and
                // must hold exactly the expected count of its snapshot item.
                for (var take : plan.get()) { ItemEntity e = entities.get(take.index()); if (e.isRemoved() || e.level() != server || !e.getBoundingBox().intersects(area) || e.getItem().getCount() != take.expectedCount() || !ItemStack.isSameItemSameComponents(e.getItem(), snapshots.get(take.index()))) return InteractionResult.FAIL; }
                // Removes the consumed amount from each entity: an emptied stack is discarded,
                // otherwise the entity keeps the remainder, so 8 minus 3 leaves 5.
                for (var take : plan.get()) { ItemEntity e = entities.get(take.index()); ItemStack remainder = e.getItem().copy(); remainder.shrink(take.consumed()); if (remainder.isEmpty()) e.discard(); else e.setItem(remainder); }
                // Creative players keep their druse, and the giant crystal always arrives through
                // the give hook.
                if (!player.getAbilities().instabuild) stack.shrink(1); give.accept(player, giant);
            }
            return InteractionResult.SUCCESS;
        }
    }
    public static final class PowerStation extends Block {
        PowerStation(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * Spends one giant crystal to spawn the Crystocore above the station and announces it to
         * nearby players.
         */
        @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            requireReady(); if (!stack.is(item("giant_crystal"))) return InteractionResult.PASS;
            if (level instanceof ServerLevel server) {
                if (!server.getServer().isSameThread()) throw new IllegalStateException("Crystocore station must run on server thread");
                // Peaceful difficulty refuses the spawn with a message and passes the use without
                // consuming anything.
                if (server.getDifficulty() == Difficulty.PEACEFUL) { player.sendSystemMessage(Component.translatable("message.feedback.spawnBoss.difficultyFail")); return InteractionResult.PASS; }
                // The factory must return a mob that is already in this level and registered as
                // aoa3:crystocore, otherwise the call throws.
                Mob mob = Objects.requireNonNull(crystocoreFactory.apply(server)); if (mob.level() != server || !BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).equals(id("crystocore"))) throw new IllegalStateException("Wrong Crystocore actor/world");
                // Placed three blocks above the station's corner coordinates, with both rotations
                // at zero.
                mob.setPos(pos.getX(), pos.getY()+3, pos.getZ()); mob.setYRot(0.0F); mob.setXRot(0.0F);
                // If the level rejects the entity, the giant crystal is kept.
                if (!server.addFreshEntity(mob)) return InteractionResult.FAIL;
                // 2500 is 50 squared, so players within 50 blocks of the user, not of the station,
                // see the spawn message.
                if (!player.getAbilities().instabuild) stack.shrink(1); for (ServerPlayer other : server.players()) if (other.distanceToSqr(player) <= 2500.0) other.sendSystemMessage(Component.translatable("message.mob.crystocore.spawn", player.getDisplayName()));
            }
            return InteractionResult.SUCCESS;
        }
    }
    private CrysteviaFunctionalBlocks() {}
}
