/*
 * Registers three Ancient Cavern blocks, each with a matching block item, and records both in
 * insertion-ordered maps keyed by name. The tile is an unbreakable stone block. The two vine
 * blocks are HangingPlant instances that must hang from another ancient vine or from a solid
 * rock-tagged block. Random ticks or neighbour updates remove them once they lose that support,
 * and removing one clears the vine column below it.
 */
package hu.belnevik.aoa.ancientcavern;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AncientCavernBlocks {
    public static final Map<String, RegistryObject<Block>> BLOCKS = new LinkedHashMap<>();
    public static final Map<String, RegistryObject<Item>> HIDDEN_ITEMS = new LinkedHashMap<>();
    /**
     * A block in this tag can hold up a vine when it also renders as solid.
     */
    public static final TagKey<Block> ROCK = TagKey.create(Registries.BLOCK,
            Identifier.parse("aoa3:legacy_rock_material"));

    public static void register(DeferredRegister<Block> blocks, DeferredRegister<Item> items) {
        // The maps are filled only here, so a non-empty map means registration already ran and the
        // same names would be registered twice.
        if (!BLOCKS.isEmpty()) throw new IllegalStateException("Duplicate Ancient Cavern block registration");
        for (var name : List.of("green_ancient_tile", "ancient_vines", "ancient_vines_cap")) {
            var block = blocks.register(name, () -> {
                // Each block's id comes from the same aoa3 name it is registered under; the lambda
                // runs later, when the deferred register creates the block.
                var properties = Block.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id(name)));
                return name.equals("green_ancient_tile")
                        ? new Block(properties.strength(-1.0f, 600_000_000.0f).sound(SoundType.STONE))
                        : new HangingPlant(properties.strength(0.1f).sound(SoundType.GRASS)
                        .noCollision().noOcclusion().randomTicks().ignitedByLava()
                        .pushReaction(PushReaction.POPPED), name.endsWith("_cap"));
            });
            BLOCKS.put(name, block);
            // block.get() sits inside the supplier, so the item is built only after the block
            // exists.
            HIDDEN_ITEMS.put(name, items.register(name, () -> new BlockItem(block.get(),
                    new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(name))))));
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("aoa3", path);
    }

    public static final class HangingPlant extends Block {
        /**
         * True only for ancient_vines_cap.
         */
        private final boolean cap;

        HangingPlant(Properties properties, boolean cap) {
            super(properties);
            this.cap = cap;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos position, CollisionContext context) {
            // The outline is a full cube even though the properties disable collision.
            return Shapes.block();
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos position) {
            var above = level.getBlockState(position.above());
            // Support comes from an ancient_vines block above or from a solid-rendering
            // rock-tagged block; a cap above does not count, so a cap can only end a column.
            return above.is(BLOCKS.get("ancient_vines").get()) || above.is(ROCK) && above.isSolidRender();
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
            if (!canSurvive(state, level, position)) level.removeBlock(position, false);
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos position, Block neighbor,
                Orientation orientation, boolean moved) {
            // Removal here runs only on the server side.
            if (level instanceof ServerLevel serverLevel && !canSurvive(state, serverLevel, position)) {
                serverLevel.removeBlock(position, false);
            }
        }

        @Override
        protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                BlockPos position, boolean moved) {
            // Walks straight down, clearing every vine or cap until the first other block, so
            // breaking one vine takes the whole hanging column below it; UPDATE_CLIENTS sends each
            // change to clients.
            var cursor = position.below();
            while (level.getBlockState(cursor).is(BLOCKS.get("ancient_vines").get())
                    || level.getBlockState(cursor).is(BLOCKS.get("ancient_vines_cap").get())) {
                level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                cursor = cursor.below();
            }
            // The normal removal handling runs after the column is cleared.
            super.affectNeighborsAfterRemoval(state, level, position, moved);
        }
    }

    private AncientCavernBlocks() {}
}
