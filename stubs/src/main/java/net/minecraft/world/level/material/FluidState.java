// Stand-in for Minecraft's FluidState: the fluid in a block position (empty for none).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    /** The liquid block's level: 0 a source, 1 to 7 flowing away from it, 8 and up falling. */
    private final int level;

    public FluidState(Fluid fluid) {
        this(fluid, 0);
    }

    public FluidState(Fluid fluid, int level) {
        this.fluid = fluid;
        this.level = level;
    }

    public Fluid getType() { return fluid; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean isSource() { return !isEmpty() && level == 0; }

    /** How full the position is, 0..8 (a source or falling fluid is full). */
    public int getAmount() { return isEmpty() ? 0 : level == 0 || level >= 8 ? 8 : 8 - level; }

    /** Forge: whether this fluid would turn into a new source here. */
    public boolean canConvertToSource(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        return fluid instanceof FlowingFluid flowing && flowing.canConvertToSource(level, pos);
    }

    public boolean is(Fluid other) { return fluid == other; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(fluid).is(tag); }

    public BlockState createLegacyBlock() { return fluid.createLegacyBlock(this); }
}
