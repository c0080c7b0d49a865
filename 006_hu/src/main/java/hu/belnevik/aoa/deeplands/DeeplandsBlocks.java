/*
 * Registers three aoa3 blocks plus block items for two of them, and holds the behaviour of the
 * stone and fabric blocks. register must run once: it fills the static RegistryObject fields and
 * puts item handles into a shared map, refusing duplicates. Shik spawning is decoupled. Another
 * component supplies a factory once through bindShikFactory, and DeepStone calls that factory when
 * mined. requireShikBinding lets callers fail early if no factory was ever bound. Fabric is an
 * invisible block that entities collide with, while any projectile entering it is discarded.
 */
package hu.belnevik.aoa.deeplands;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class DeeplandsBlocks {
    /**
     * Null until register runs; register also uses it as the marker that registration already
     * happened.
     */
    public static RegistryObject<Block> DEEPLANDS_STONE;
    public static RegistryObject<Block> DEEP_CRYSTAL;
    public static RegistryObject<Block> DIMENSIONAL_FABRIC;

    /**
     * Set once by bindShikFactory and never cleared, so any second binding always throws.
     */
    private static Function<ServerLevel, ? extends Entity> shikFactory;

    /**
     * A second call throws even with the same factory; a null factory throws from requireNonNull
     * and leaves the field unset.
     */
    public static void bindShikFactory(Function<ServerLevel, ? extends Entity> factory) {
        if (shikFactory != null) {
            throw new IllegalStateException("Duplicate Shik binding");
        }
        shikFactory = Objects.requireNonNull(factory);
    }

    /**
     * DeepStone calls this before using the factory; setup code can call it to fail before any
     * stone is mined.
     */
    public static void requireShikBinding() {
        if (shikFactory == null) {
            throw new IllegalStateException("Deeplands requires the original genuine Shik entity; no replacement is permitted");
        }
    }

    /**
     * This id is also what DeepStone compares the spawned entity's type against.
     */
    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("aoa3", name);
    }

    // Scales a legacy resistance value by 3/5
    public static float legacyResistance(float legacy) {
        // Worked values: 10 becomes 6, 0.5 becomes 0.3, and 1.0E9 becomes 6.0E8.
        return legacy * 3f / 5f;
    }

    /**
     * The block id is put on the properties before the Block is constructed, and it matches the
     * name passed to the register.
     */
    private static BlockBehaviour.Properties props(String name) {
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id(name)));
    }

    /**
     * DEEPLANDS_STONE is assigned first, so a non-null value means a previous call ran. The
     * suppliers only run when the deferred register creates its entries, not during this call.
     */
    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items,
                                Map<String, RegistryObject<Item>> legacyItems) {
        if (DEEPLANDS_STONE != null) {
            throw new IllegalStateException("Duplicate Deeplands block registration");
        }
        // Hardness 1.5 and resistance 6; it drops only when mined with the correct tool.
        DEEPLANDS_STONE = blocks.register("deeplands_stone", () -> new DeepStone(props("deeplands_stone")
                .mapColor(MapColor.STONE).strength(1.5f, legacyResistance(10f))
                .sound(SoundType.STONE).requiresCorrectToolForDrops()));
        // Emits light level 12 in every state, and noOcclusion keeps neighbouring faces rendered
        // behind it.
        DEEP_CRYSTAL = blocks.register("deep_crystal", () -> new Block(props("deep_crystal")
                .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(1.2f, legacyResistance(0.5f))
                .sound(SoundType.GLASS).noOcclusion().lightLevel(state -> 12)));
        // Hardness -1 makes it unbreakable. It has resistance 6.0E8 and no loot table, and the
        // spawn predicate always rejects mobs.
        DIMENSIONAL_FABRIC = blocks.register("dimensional_fabric", () -> new Fabric(props("dimensional_fabric")
                .strength(-1f, legacyResistance(1.0E9f)).sound(SoundType.GLASS)
                .noOcclusion().noLootTable().noTerrainParticles()
                .isValidSpawn((state, level, pos, type) -> false)));
        // Only stone and crystal get items; DIMENSIONAL_FABRIC has none.
        item(items, legacyItems, "deeplands_stone", DEEPLANDS_STONE);
        item(items, legacyItems, "deep_crystal", DEEP_CRYSTAL);
    }

    private static void item(DeferredRegister<Item> items, Map<String, RegistryObject<Item>> map,
                             String name, RegistryObject<Block> block) {
        // The check runs before registering, so a clash leaves both the map and the item register
        // unchanged.
        if (map.containsKey(name)) {
            throw new IllegalStateException("Duplicate AoA item " + name);
        }
        // block.get() sits inside the supplier, so the block is only resolved when the item is
        // constructed.
        map.put(name, items.register(name, () -> new BlockItem(block.get(),
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(name))))));
    }

    private DeeplandsBlocks() {}

    public static final class DeepStone extends Block {
        DeepStone(BlockBehaviour.Properties properties) {
            super(properties);
        }

        // Occasionally releases a Shik when mined without Silk Touch
        @Override
        public BlockState playerWillDestroy(Level level, BlockPos pos,
                                            BlockState state, Player player) {
            // On the server only, a 1-in-50 roll, and then only if the main-hand item has Silk
            // Touch level 0. The roll comes first, so the enchantment lookup runs only on the 2%
            // case.
            if (level instanceof ServerLevel serverLevel && serverLevel.getRandom().nextInt(50) == 0
                    && EnchantmentHelper.getItemEnchantmentLevel(serverLevel.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH),
                    player.getMainHandItem()) == 0) {
                // With no factory bound this throws, but only when the roll succeeds, so the
                // failure appears on the first lucky break.
                requireShikBinding();
                Entity shik = Objects.requireNonNull(shikFactory.apply(serverLevel),
                        "Genuine Shik factory returned null");
                // The entity must be of type aoa3:shik and already belong to this level, otherwise
                // the method throws before anything is added.
                if (!BuiltInRegistries.ENTITY_TYPE.getKey(shik.getType()).equals(id("shik"))
                        || shik.level() != serverLevel) {
                    throw new IllegalStateException("Shik factory supplied another species/world");
                }
                // Centred horizontally on the broken block and 0.1 above its base; block (4, 10,
                // -3) gives (4.5, 10.1, -2.5).
                shik.setPos(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5);
                serverLevel.addFreshEntity(shik);
            }
            // The normal break handling runs whether or not a Shik was spawned.
            return super.playerWillDestroy(level, pos, state, player);
        }
    }

    // Invisible solid barrier that removes projectiles entering it
    public static final class Fabric extends Block {
        Fabric(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            // No model is drawn, so the block is invisible.
            return RenderShape.INVISIBLE;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level,
                                      BlockPos pos, CollisionContext context) {
            // An empty outline shape gives no selection box, so the crosshair cannot target it.
            return Shapes.empty();
        }

        @Override
        protected VoxelShape getVisualShape(BlockState state, BlockGetter level,
                                            BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }

        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level,
                                               BlockPos pos, CollisionContext context) {
            // A full cube collision shape blocks every entity even though nothing is drawn or
            // selectable.
            return Shapes.block();
        }

        @Override
        protected VoxelShape getEntityInsideCollisionShape(BlockState state,
                                                           BlockGetter level, BlockPos pos, Entity entity) {
            // Only projectiles get a full inside-shape, so the inside check below triggers for
            // them and not for other entities.
            return entity instanceof Projectile ? Shapes.block() : Shapes.empty();
        }

        @Override
        protected void onProjectileHit(Level level, BlockState state,
                                       BlockHitResult hit, Projectile projectile) {
            // Removal happens only on the server side.
            if (!level.isClientSide()) {
                projectile.discard();
            }
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos,
                                    Entity entity, InsideBlockEffectApplier effects, boolean precise) {
            // This catches projectiles that end up inside the block without registering a hit.
            if (!level.isClientSide() && entity instanceof Projectile) {
                entity.discard();
            }
        }
    }
}
