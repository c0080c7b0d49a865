// Stand-in for Minecraft's FlowingFluid: a fluid with a source form and a flowing form (one fluid
// serves as both unless a subclass names the other).
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public Fluid getSource() { return this; }

    public Fluid getFlowing() { return this; }

    /** Forge: the fluid's type (its physical properties); set by fluids that have one. */
    public net.minecraftforge.fluids.FluidType getFluidType() { throw new UnsupportedOperationException("No fluid type for " + this); }

    /** Whether two sources beside each other make a new one (never, unless a fluid says so). */
    public boolean canConvertToSource(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) { return false; }
}
