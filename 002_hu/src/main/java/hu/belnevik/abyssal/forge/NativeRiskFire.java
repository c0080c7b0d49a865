/*
 * A fire block registered as fire with vanilla fire's properties and odds, whose tick follows the
 * usual fire rules but sends every block change through its own NativeShoggothWritePlan, one
 * position per plan. Placement schedules the first tick, and each tick ages the fire and schedules
 * the next one 1 to 10 ticks later. Each tick also decides whether the fire dies, and otherwise
 * may burn neighbours and light nearby air. Burnt TNT is primed through NativeRiskTnt only when
 * its write succeeded.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

public final class NativeRiskFire extends FireBlock {

    public static final RegistryObject<Block> MIMIC = NativeAbyssalPort.BLOCKS.register("fire",
        () -> new NativeRiskFire(BlockBehaviour.Properties.ofFullCopy(Blocks.FIRE).setId(NativeAbyssalPort.BLOCKS.key("fire"))));

    public NativeRiskFire(BlockBehaviour.Properties props) { super(props); }

    /**
     * Empty on purpose: calling it only forces this class to initialize, which registers MIMIC.
     */
    public static void register() {}

    @Override
    protected void onPlace(BlockState state, Level world, BlockPos pos, BlockState previous, boolean moving) {
        super.onPlace(state, world, pos, previous, moving);
        // Starts the tick chain, which each tick then continues.
        world.scheduleTick(pos, this, 1);
    }

    /**
     * Burn and ignite odds come from the vanilla fire block, so flammability matches it.
     */
    @Override public int getBurnOdds(BlockState state) { return ((FireBlock) Blocks.FIRE).getBurnOdds(state); }
    @Override public int getIgniteOdds(BlockState state) { return ((FireBlock) Blocks.FIRE).getIgniteOdds(state); }

    private void write(ServerLevel world, BlockPos pos, BlockState state) {
        NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
        plan.put(pos, state);
        plan.apply(world);
    }

    @Override
    protected void tick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        // When fire may not spread here, the tick only schedules the next one and returns.
        if (!world.canSpreadFireAround(pos)) {
            world.scheduleTick(pos, this, 1 + random.nextInt(10));
            return;
        }
        if (!state.canSurvive(world, pos)) {
            write(world, pos, Blocks.AIR.defaultBlockState());
            return;
        }
        if (world.isRaining() && isNearRain(world, pos)) {
            write(world, pos, Blocks.AIR.defaultBlockState());
            return;
        }

        int age = state.getValue(AGE);
        if (age < 4) {
            // nextInt(3) / 2 is 1 only for a roll of 2, so age rises a third of the time. The
            // local age still holds the old value for the rules below.
            state = state.setValue(AGE, age + random.nextInt(3) / 2);
            write(world, pos, state);
        }

        world.scheduleTick(pos, this, 1 + random.nextInt(10));
        boolean neighbor = false;
        for (Direction side : Direction.values())
            if (world.hasChunkAt(pos.relative(side)) && canCatchFire(world, pos.relative(side), side.getOpposite()))
                neighbor = true;
        // With no flammable neighbour, the fire survives only on a sturdy top face and while its
        // old age is at most 3.
        if (!neighbor) {
            if (!world.getBlockState(pos.below()).isFaceSturdy(world, pos.below(), Direction.UP) || age > 3)
                write(world, pos, Blocks.AIR.defaultBlockState());
            return;
        }
        if (!canCatchFire(world, pos.below(), Direction.UP) && age >= 4 && random.nextInt(4) == 0) {
            write(world, pos, Blocks.AIR.defaultBlockState());
            return;
        }

        // Biomes with downfall above 0.85 cut the direct burn rolls by 50 and halve the spread
        // strength.
        boolean humid = world.getBiome(pos).value().getModifiedClimateSettings().downfall() > 0.85F;
        int penalty = humid ? -50 : 0;
        // Spreading happens on about a fifth of ticks.
        if (random.nextFloat() < 0.2F) {
            // Vertical neighbours roll against 250 and horizontal ones against 300; a block burns
            // when the roll falls below its flammability, so the smaller bound burns more often.
            for (Direction side : Direction.values())
                catchFire(world, pos.relative(side), ((side.getAxis() == Direction.Axis.Y) ? 250 : 300) + penalty, random, age, side.getOpposite());
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) for (int y = -1; y <= 4; y++) {
                if (x == 0 && z == 0 && y == 0) continue;
                BlockPos at = pos.offset(x, y, z);
                if (!world.hasChunkAt(at) || !world.isEmptyBlock(at)) continue;
                // Higher cells are harder to light: the bound is 100 up to one block above, then
                // 200, 300 and 400 at heights 2 to 4.
                int chance = 100 + ((y > 1) ? ((y - 1) * 100) : 0);
                int encouragement = 0;
                for (Direction side : Direction.values())
                    if (world.hasChunkAt(at.relative(side)))
                        encouragement = Math.max(encouragement,
                            world.getBlockState(at.relative(side)).getFlammability(world, at.relative(side), side.getOpposite()));
                if (encouragement <= 0) continue;
                // Example: encouragement 20 at difficulty id 2 and age 0 gives (20 + 40 + 14) / 30
                // = 2, so the roll from 0 to 99 must be at most 2.
                int strength = (encouragement + 40 + world.getDifficulty().getId() * 7) / (age + 30);
                if (humid) strength /= 2;
                if (strength <= 0 || random.nextInt(chance) > strength || (world.isRaining() && isNearRain(world, at))) continue;
                // New fire is one age step older only when nextInt(5) gives 4, capped at 4.
                write(world, at, state.setValue(AGE, Math.min(4, age + random.nextInt(5) / 4)));
            }
        }
    }

    private void catchFire(ServerLevel world, BlockPos pos, int chance, RandomSource random, int age, Direction face) {
        if (!world.hasChunkAt(pos)) return;
        BlockState previous = world.getBlockState(pos);
        // A flammability of 0 never burns.
        if (random.nextInt(chance) >= previous.getFlammability(world, pos, face)) return;
        // nextInt(age + 10) < 5 becomes rarer as age grows: half the time at age 0, 5 in 25 at age
        // 15. A failed roll or rain at the spot leaves air instead of fire.
        BlockState replacement = random.nextInt(age + 10) < 5 && !world.isRainingAt(pos)
            ? defaultBlockState().setValue(AGE, Math.min(15, age + random.nextInt(5) / 4))
            : Blocks.AIR.defaultBlockState();
        NativeShoggothWritePlan plan = new NativeShoggothWritePlan();
        plan.put(pos, replacement);
        // TNT is primed only if the plan reports its write as applied.
        if (plan.apply(world) && previous.is(Blocks.TNT)) NativeRiskTnt.prime(world, pos);
    }
}
