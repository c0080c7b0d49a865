/*
 * Registers two plant blocks, each with a matching block item, and decides where they may stay. A
 * Plant survives only on a block that renders solid and belongs to the rock support set. That set
 * must be bound through bindRockSupports before any survival check, otherwise requireReady throws.
 * A neighbor update that finds the floor invalid turns the plant to air, and a random tick in that
 * state removes it.
 */
package hu.belnevik.aoa.deeplands;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Deeplands plant blocks and the rock floors they may stand on. */
public final class DeeplandsPlants {
    /**
     * Null until register assigns them. The null check there also rejects a second registration.
     */
    public static RegistryObject<Block> DEEP_GRASS;
    public static RegistryObject<Block> DEEP_BLOOMS;

    /** Blocks accepted as plant floors; bound once through bindRockSupports. */
    private static volatile Set<Block> rockSupport;

    public static final class Plant extends Block {
        /**
         * Spans 1.6 to 14.4 on x and z and 0 to 14.4 on y, which is smaller than a full block.
         * Collision is switched off separately in the properties.
         */
        private static final VoxelShape SHAPE = Block.box(1.6D, 0.0D, 1.6D, 14.4D, 14.4D, 14.4D);

        Plant(Properties properties) { super(properties); }

        @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            return SHAPE;
        }

        @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
            // Fails loudly when supports are unbound, instead of reading a null set.
            requireReady();
            BlockState floor = level.getBlockState(position.below());
            // Both conditions must hold. A listed block that does not render solid fails, and so
            // does a solid block outside the set.
            return floor.isSolidRender() && rockSupport.contains(floor.getBlock());
        }

        @Override protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                BlockPos position, Direction direction, BlockPos neighbor, BlockState neighborState, RandomSource random) {
            // Any neighbor change re-runs the full check, not only changes to the block below.
            return canSurvive(state, level, position) ? state : Blocks.AIR.defaultBlockState();
        }

        @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            // Random ticks are enabled in the properties, so a plant whose floor became invalid
            // without a neighbor update is still cleared.
            if (!canSurvive(state, level, position)) level.removeBlock(position, false);
        }
    }

    public static synchronized void bindRockSupports(Set<Block> rockBlocks) {
        if (rockSupport != null) {
            // Rebinding with an equal set does nothing. Any different set throws, so the bound set
            // never changes.
            if (rockSupport.equals(rockBlocks)) return;
            throw new IllegalStateException("Changed Deeplands ROCK-material support binding requires a separately audited reload");
        }
        // Deeplands stone must be in the set, so the dimension's own floor always holds plants.
        if (!rockBlocks.contains(DeeplandsBlocks.DEEPLANDS_STONE.get())) {
            throw new IllegalArgumentException("Actual Deeplands floor is absent from source ROCK mapping");
        }
        // Copied so that later edits by the caller are not seen. The volatile write happens only
        // after every check passes.
        rockSupport = Set.copyOf(rockBlocks);
    }

    public static void requireReady() {
        if (rockSupport == null) throw new IllegalStateException("Audited source ROCK support mapping missing");
    }

    private static Identifier id(String name) { return Identifier.fromNamespaceAndPath("aoa3", name); }

    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items,
            Map<String, RegistryObject<Item>> itemMap) {
        // Checked before anything is registered, so a duplicate call leaves both registers
        // untouched.
        if (DEEP_GRASS != null) throw new IllegalStateException("Duplicate Deeplands plants");
        DEEP_GRASS = register(blocks, items, itemMap, "deep_grass");
        DEEP_BLOOMS = register(blocks, items, itemMap, "deep_blooms");
    }

    private static RegistryObject<Block> register(DeferredRegister<Block> blocks, DeferredRegister<Item> items,
            Map<String, RegistryObject<Item>> itemMap, String name) {
        // Each block sets its registry key under the aoa3 namespace. Zero strength and no
        // collision let it break instantly and be walked through.
        RegistryObject<Block> block = blocks.register(name, () -> new Plant(BlockBehaviour.Properties.of()
            .setId(ResourceKey.create(Registries.BLOCK, id(name))).mapColor(MapColor.PLANT).strength(0.0F)
            .sound(SoundType.GRASS).noCollision().noOcclusion().randomTicks().ignitedByLava()
            .pushReaction(PushReaction.POPPED)));
        // itemMap is shared with other registrants, so an existing name throws rather than
        // replacing that item.
        if (itemMap.containsKey(name)) throw new IllegalStateException("Duplicate plant item " + name);
        // The supplier resolves the block lazily through block.get(), so it only works once the
        // block's registry entry exists.
        itemMap.put(name, items.register(name, () -> new BlockItem(block.get(),
            new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(name))))));
        return block;
    }

    private DeeplandsPlants() { }
}
