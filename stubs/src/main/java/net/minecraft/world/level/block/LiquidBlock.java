// Stand-in for Minecraft's LiquidBlock: the block of a fluid, levelled 0 (source) to 15.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    private final Supplier<? extends FlowingFluid> fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) { this(() -> fluid, properties); }

    /** Forge: the fluid is looked up when first needed, so it may be registered after the block. */
    public LiquidBlock(Supplier<? extends FlowingFluid> fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    public FlowingFluid getFluid() { return fluid.get(); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LEVEL); }

    @Override protected FluidState getFluidState(BlockState state) {
        return state.getValue(LEVEL) == 0 ? fluid.get().defaultFluidState() : new FluidState(fluid.get(), state.getValue(LEVEL));
    }
}
