/*
 * Registers one crystal plant block and its item per colour, and keeps the blocks by colour in
 * PLANTS. A plant stays only on the same plant or on a solid-rendering block in the
 * aoa3:legacy_rock_material tag. An unsupported plant is removed when it random-ticks or when a
 * neighbour changes, with a 1-in-50 chance to drop its resources. Removing a plant also removes a
 * matching plant directly above it.
 */
package hu.belnevik.aoa.crystevia;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Crystal plants survive only on solid legacy rock or on another plant of the same kind. */
public final class CrysteviaPlants {
    /**
     * The insertion order follows the colour list, and a non-empty map also marks register as
     * already run.
     */
    public static final Map<String, net.minecraftforge.registries.RegistryObject<Block>> PLANTS =
            new java.util.LinkedHashMap<>();
    public static final TagKey<Block> ROCK = TagKey.create(Registries.BLOCK,
            Identifier.parse("aoa3:legacy_rock_material"));
    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("aoa3", path); }

    /**
     * getOrThrow fails when the rock tag is absent from the block registry. The loop then looks up
     * each colour's druse item.
     */
    public static void requireReady(RegistryAccess access) {
        access.lookupOrThrow(Registries.BLOCK).getOrThrow(ROCK);
        for (String color : CrysteviaFunctionalBlocks.COLORS)
            CrysteviaFunctionalBlocks.item(color + "_druse");
    }

    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items,
                                Map<String, net.minecraftforge.registries.RegistryObject<Item>> itemsByName) {
        // A second register call is refused here, before any new entries are added.
        if (!PLANTS.isEmpty()) throw new IllegalStateException("Duplicate Crystevia plants");
        for (String color : CrysteviaFunctionalBlocks.COLORS) {
            String name = color + "_crystal_plant";
            // Strength 0 lets the plant break instantly. randomTicks is needed for randomTick
            // below to run at all.
            RegistryObject<Block> block = blocks.register(name, () -> new CrystalPlant(BlockBehaviour.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, id(name))).mapColor(MapColor.NONE)
                    .strength(0).sound(SoundType.GLASS).noCollision().noOcclusion().randomTicks()));
            PLANTS.put(color, block);
            if (itemsByName.containsKey(name)) throw new IllegalStateException("Duplicate original crystal plant item " + name);
            itemsByName.put(name, items.register(name, () -> new BlockItem(block.get(),
                    new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(name))))));
        }
    }

    public static final class CrystalPlant extends Block {
        CrystalPlant(BlockBehaviour.Properties properties) { super(properties); }
        /**
         * The outline is always a full cube, whatever the state.
         */
        @Override protected VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
                                                BlockPos pos, CollisionContext context) { return Shapes.block(); }
        @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            BlockState below = level.getBlockState(pos.below());
            // && binds tighter than ||, so the block below passes if it is this same plant, or if
            // it is both solid-rendering and in ROCK. A plant below counts even though it is not
            // solid.
            return below.is(this) || below.isSolidRender() && below.is(ROCK);
        }
        @Override protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // This catches any plant that is unsupported when it ticks, even if no neighbour
            // update reached it.
            if (!canSurvive(state, level, pos)) removeUnsupported(level, pos, state, random);
        }
        @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                                 Orientation orientation, boolean moving) {
            // Only server levels remove plants, and client-side neighbour updates do nothing.
            if (level instanceof ServerLevel serverLevel && !canSurvive(state, level, pos))
                removeUnsupported(serverLevel, pos, state, serverLevel.getRandom());
        }
        private static void sourceConditionalDrop(ServerLevel level, BlockPos pos, BlockState state,
                                                  RandomSource random) {
            // nextInt(50) == 0 succeeds for one value in fifty, a 2% chance to drop.
            if (random.nextInt(50) == 0) Block.dropResources(state, level, pos);
        }
        private static void removeUnsupported(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
            sourceConditionalDrop(level, pos, state, random);
            // The drop roll happens before removal, while the block is still at pos.
            level.removeBlock(pos, false);
        }
        @Override protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                                                             BlockPos pos, boolean movedByPiston) {
            BlockPos upper = pos.above();
            BlockState upperState = level.getBlockState(upper);
            // Only the single block directly above is checked, and it must be this same plant
            // block.
            if (upperState.is(this)) {
                // A plant stacked on top loses its support and is removed with this one.
                sourceConditionalDrop(level, upper, upperState, level.getRandom());
                level.removeBlock(upper, false);
            }
            // The default neighbour effects still run after the upper plant is handled.
            super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        }
    }
    private CrysteviaPlants() {}
}
