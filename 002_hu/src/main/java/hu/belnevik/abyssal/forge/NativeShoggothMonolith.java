/*
 * Places a monolith during world generation. generate drops the proposed position down to solid
 * ground, draws a random height, deity and facing, and passes them to plan. plan fills a write
 * plan with a 3x3 stone column, biomass at the bottom centre and a deity statue on top, and
 * generate then applies that plan to the level.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

public final class NativeShoggothMonolith {
    public static NativeShoggothWritePlan plan(BlockPos base, int height, int deity, Direction facing) {
        // Height must be 5 to 12 and deity 0 to 6; the random draws in generate always land inside
        // these ranges.
        if (height < 5 || height > 12 || deity < 0 || deity > 6) throw new IllegalArgumentException();
        NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
        for (int y = 0; y < height; y++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            plan.put(base.offset(x, y, z), NativeAbyssalPort.MONOLITH_STONE.get().defaultBlockState());
        plan.put(base, NativeShoggoths.BIOMASS.get().defaultBlockState());
        // The stone layers cover y offsets 0 to height-1, so base.above(height) is the first free
        // block over the column's centre.
        plan.put(base.above(height), NativeShoggoths.STATUES.get(deity).get().defaultBlockState().setValue(NativeShoggothStatueBlock.FACING, facing));
        return plan;
    }

    public static boolean generate(WorldGenLevel level, RandomSource random, BlockPos proposed) {
        BlockPos base = proposed;
        while (level.isEmptyBlock(base) && base.getY() > level.getMinY() + 2) base = base.below();
        // Gives up if the scan reached its floor while still in air, or if the block under base
        // has no sturdy top face to stand on.
        if (level.isEmptyBlock(base) || !level.getBlockState(base.below()).isFaceSturdy(level, base.below(), Direction.UP)) return false;
        // nextInt(8) gives 0 to 7, so height is 5 to 12, matching plan's check.
        int height = random.nextInt(8) + 5;
        int deity = random.nextInt(7);
        // Only south, west or north can be drawn; east is never chosen.
        Direction facing = new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH}[random.nextInt(3)];
        NativeShoggothWritePlan plan = plan(base, height, deity, facing);
        boolean ok = plan.apply(level);
        if (ok && level instanceof ServerLevel server) {
            // The pitch works out to 0.9 plus nextFloat times 0.1, so it always falls between 0.9 and 1.0.
            server.playSound(null, base, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 2F, random.nextFloat() * 0.1F + 0.9F);
        }
        return ok;
    }
}
