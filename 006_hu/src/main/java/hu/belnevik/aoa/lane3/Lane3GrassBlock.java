/*
 * Grass that turns into its configured dirt when the block above is both dark and light-blocking,
 * and otherwise makes four random attempts to turn nearby lit dirt into itself. Nothing happens
 * unless the chunks within three blocks horizontally are loaded.
 */
package hu.belnevik.aoa.lane3;

import hu.belnevik.aoa.AoaLegacy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Grass block that decays to its dirt when covered and spreads onto lit dirt. */
public final class Lane3GrassBlock extends Block {
    /**
     * Resolved through AoaLegacy.id; the block itself is looked up on every tick.
     */
    private final Identifier dirtId;

    public Lane3GrassBlock(BlockBehaviour.Properties properties,
        String dirt) {
        super(properties);
        dirtId = AoaLegacy.id(dirt);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level,
        BlockPos position, RandomSource random) {
        // Ensures every neighbour position read below lies in a loaded chunk.
        if (!level.hasChunksAt(position.getX() - 3, position.getZ() - 3,
                position.getX() + 3, position.getZ() + 3)) {
            return;
        }
        Block dirt = BuiltInRegistries.BLOCK.getValue(dirtId);
        BlockPos above = position.above();
        // Both conditions must hold: brightness below 4 and a covering block that dampens light by
        // more than 2.
        if (level.getMaxLocalRawBrightness(above) < 4
            && level.getBlockState(above).getLightDampening() > 2) {
            level.setBlockAndUpdate(position, dirt.defaultBlockState());
            return;
        }
        for (int i = 0; i < 4; i++) {
            // The offsets range over -1..1 in x and z and -3..1 in y.
            BlockPos target = position.offset(random.nextInt(3) - 1,
                random.nextInt(5) - 3, random.nextInt(3) - 1);
            // An attempt that falls outside the level's height range ends the whole tick, skipping
            // the remaining attempts.
            if (target.getY() <= level.getMinY()
                || target.getY() > level.getMaxY()) {
                return;
            }
            BlockPos targetAbove = target.above();
            if (level.getBlockState(target).is(dirt)
                && level.getMaxLocalRawBrightness(targetAbove) >= 4
                && level.getBlockState(targetAbove).getLightDampening() <= 2) {
                level.setBlockAndUpdate(target, defaultBlockState());
            }
        }
    }
}
