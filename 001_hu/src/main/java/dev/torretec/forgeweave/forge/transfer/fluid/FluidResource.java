/*
 * An immutable fluid with its components and no amount: the "what" of a fluid transfer. It keeps
 * its own copy, so later changes to the source stack do not reach it. Two resources are equal
 * when fluid and components are equal.
 */
package dev.torretec.forgeweave.forge.transfer.fluid;

import dev.torretec.forgeweave.forge.fluids.FluidStack;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.material.Fluid;

public final class FluidResource {
    public static final FluidResource EMPTY = new FluidResource(FluidStack.EMPTY);

    private final FluidStack stack;

    private FluidResource(FluidStack stack) {
        this.stack = stack;
    }

    public static FluidResource of(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new FluidResource(stack.copyWithAmount(1));
    }

    public static FluidResource of(Fluid fluid) {
        return of(new FluidStack(fluid, 1));
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public Fluid getFluid() {
        return stack.getFluid();
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return stack.get(type);
    }

    public FluidStack toStack(int amount) {
        return isEmpty() || amount <= 0 ? FluidStack.EMPTY : stack.copyWithAmount(amount);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidResource resource && (isEmpty() ? resource.isEmpty()
                : FluidStack.isSameFluidSameComponents(stack, resource.stack));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : stack.getFluid().hashCode() * 31 + stack.getComponentsPatch().hashCode();
    }
}
