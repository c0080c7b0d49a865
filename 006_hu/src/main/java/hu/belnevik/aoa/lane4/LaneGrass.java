/*
 * Defines a grass block linked to a soil block, and registers the block and its item under one id.
 * On each random tick it first checks that the area is loaded, then reverts to soil when it is
 * dark and covered. Otherwise it makes up to four attempts to turn nearby soil with light above
 * into copies of itself.
 */
package hu.belnevik.aoa.lane4;

import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.deeplands.DeeplandsBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

/** Grass that decays to its soil block in darkness and spreads onto nearby lit soil. */
public final class LaneGrass extends Block {
    /**
     * This is resolved only inside randomTick, so the soil entry isn't read when the grass is
     * constructed.
     */
    private final RegistryObject<Block> soil;

    private LaneGrass(BlockBehaviour.Properties properties, RegistryObject<Block> soil) {
        super(properties);
        this.soil = soil;
    }

    public static RegistryObject<Block> register(
            String id, RegistryObject<Block> soil,
            float hardness, float resistance) {
        if (AoaLegacy.CATALOG.containsKey(id)) throw new IllegalStateException("Duplicate AoA item " + id);
        Identifier identity = AoaLegacy.id(id);
        RegistryObject<Block> block = AoaLegacy.BLOCKS.register(id,
                () -> new LaneGrass(BlockBehaviour.Properties.of()
                        .setId(ResourceKey.create(Registries.BLOCK, identity))
                        .sound(SoundType.GRASS).strength(hardness,
                                DeeplandsBlocks.legacyResistance(resistance))
                        .randomTicks(), soil));
        RegistryObject<Item> item = AoaLegacy.ITEMS.register(id,
                () -> new BlockItem(block.get(), new Item.Properties()
                        .setId(ResourceKey.create(Registries.ITEM, identity))));
        AoaLegacy.CATALOG.put(id, item);
        return block;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        // When any chunk within 3 blocks horizontally is missing, the tick is skipped.
        if (!level.hasChunksAt(position.getX() - 3, position.getZ() - 3,
                position.getX() + 3, position.getZ() + 3)) {
            return;
        }
        Block ordinarySoil = soil.get();
        BlockPos above = position.above();
        BlockState overhead = level.getBlockState(above);
        int lightAboveGround = level.getMaxLocalRawBrightness(above);
        // Decay needs both conditions: light below 4 above the block and a cover that dampens
        // light by more than 2.
        if (lightAboveGround < 4 && overhead.getLightDampening() > 2) {
            level.setBlockAndUpdate(position, ordinarySoil.defaultBlockState());
            return;
        }
        for (int attempt = 0; attempt < 4; attempt++) {
            // x and z offsets run from -1 to 1 and y from -3 to 1, so spread reaches further
            // downward than upward.
            BlockPos candidate = position.offset(random.nextInt(3) - 1,
                    random.nextInt(5) - 3, random.nextInt(3) - 1);
            // A candidate out of height range ends the whole tick, so the remaining attempts are
            // dropped.
            if (candidate.getY() <= level.getMinY() || candidate.getY() > level.getMaxY()) return;
            BlockPos candidateAbove = candidate.above();
            // Only soil with light of at least 4 above it and a cover dampening 2 or less is
            // converted.
            if (!level.getBlockState(candidate).is(ordinarySoil)
                    || level.getMaxLocalRawBrightness(candidateAbove) < 4
                    || level.getBlockState(candidateAbove).getLightDampening() > 2) {
                continue;
            }
            // The grass copies its own state onto the soil.
            level.setBlockAndUpdate(candidate, state);
        }
    }
}
