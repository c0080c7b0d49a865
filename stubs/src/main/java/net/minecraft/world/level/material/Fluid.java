// Stand-in for Minecraft's Fluid: a kind of fluid, with its still state and the block it places.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private FluidState defaultState;

    /** The still (source) state of this fluid. */
    public FluidState defaultFluidState() {
        if (defaultState == null) defaultState = new FluidState(this);
        return defaultState;
    }

    public boolean isSame(Fluid other) { return other == this; }

    /** The block this fluid's source state places (air for no fluid). */
    protected abstract BlockState createLegacyBlock(FluidState state);

    /** The bucket item of this fluid ("<id>_bucket"), or air when there is none. */
    public net.minecraft.world.item.Item getBucket() {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(this);
        if (id == null) return net.minecraft.world.item.Items.AIR;
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(id.withSuffix("_bucket")).orElse(net.minecraft.world.item.Items.AIR);
    }
}
