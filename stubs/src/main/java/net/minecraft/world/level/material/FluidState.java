// Stand-in for Minecraft's FluidState: the fluid in a block position (empty for none).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean isSource() { return !isEmpty(); }

    /** How full the position is, 0..8 (a source is full). */
    public int getAmount() { return isEmpty() ? 0 : 8; }

    /** Forge: whether this fluid would turn into a new source here. */
    public boolean canConvertToSource(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        return fluid instanceof FlowingFluid flowing && flowing.canConvertToSource(level, pos);
    }

    public boolean is(Fluid other) { return fluid == other; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(fluid).is(tag); }

    public BlockState createLegacyBlock() { return fluid.createLegacyBlock(this); }
}
