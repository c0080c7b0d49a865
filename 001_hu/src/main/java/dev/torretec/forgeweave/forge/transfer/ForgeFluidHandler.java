/*
 * Presents a ResourceHandler of fluids as Forge's IFluidHandler, converting stacks through
 * FluidInterop so components survive. Calls join the caller's open transaction like
 * ForgeItemHandler's.
 */
package dev.torretec.forgeweave.forge.transfer;

import dev.torretec.forgeweave.forge.fluids.FluidInterop;
import dev.torretec.forgeweave.forge.transfer.fluid.FluidResource;

import net.minecraft.core.HolderLookup;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

public final class ForgeFluidHandler implements IFluidHandler {
    private final ResourceHandler<FluidResource> handler;
    private final HolderLookup.Provider registries;

    public ForgeFluidHandler(ResourceHandler<FluidResource> handler, HolderLookup.Provider registries) {
        this.handler = handler;
        this.registries = registries;
    }

    /**
     * Converts to this library's FluidStack through the registries so components carry over, then
     * drops the amount to leave just fluid and components.
     */
    private FluidResource resource(FluidStack stack) {
        return FluidResource.of(FluidInterop.fromForge(stack, registries));
    }

    @Override public int getTanks() { return handler.size(); }

    @Override
    public FluidStack getFluidInTank(int tank) {
        // The tank's resource and int-clamped amount are rebuilt into a stack and converted back;
        // an empty tank becomes an empty stack through toStack.
        return FluidInterop.toForge(handler.getResource(tank).toStack(handler.getAmountAsInt(tank)), registries);
    }

    @Override
    public int getTankCapacity(int tank) {
        // The capacity is asked for the resource the tank holds now, then clamped to int.
        return (int) Math.min(Integer.MAX_VALUE, handler.getCapacityAsLong(tank, handler.getResource(tank)));
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        // Empty stacks are rejected before any conversion is attempted.
        return !stack.isEmpty() && handler.isValid(tank, resource(stack));
    }

    @Override
    public int fill(FluidStack stack, FluidAction action) {
        if (stack.isEmpty()) return 0;
        FluidResource resource = resource(stack);
        // Uses the index-less insert, so tanks already holding this resource are topped up before
        // empty tanks are filled.
        return ForgeItemHandler.joined(action.simulate(), tx -> handler.insert(resource, stack.getAmount(), tx));
    }

    @Override
    public FluidStack drain(FluidStack stack, FluidAction action) {
        if (stack.isEmpty()) return FluidStack.EMPTY;
        // Only tanks whose resource equals the stack's fluid and components are drawn from.
        return drain(resource(stack), stack.getAmount(), action);
    }

    /** Drains the fluid of the first tank that holds any. */
    @Override
    public FluidStack drain(int amount, FluidAction action) {
        // The first non-empty tank picks the resource, but the index-less extract then draws from
        // every tank holding it: with tanks [water 300, lava 500, water 400], drain(600) takes 300
        // from tank 0 and 300 from tank 2.
        for (int tank = 0; tank < handler.size(); tank++) {
            if (!handler.getResource(tank).isEmpty()) return drain(handler.getResource(tank), amount, action);
        }
        return FluidStack.EMPTY;
    }

    private FluidStack drain(FluidResource resource, int amount, FluidAction action) {
        // A non-positive amount or an empty resource returns EMPTY without opening a transaction.
        if (amount <= 0 || resource.isEmpty()) return FluidStack.EMPTY;
        int drained = ForgeItemHandler.joined(action.simulate(), tx -> handler.extract(resource, amount, tx));
        // The result may hold less than was asked for; a drain of 0 gives an empty stack because
        // toStack returns EMPTY for amounts of 0 or less.
        return FluidInterop.toForge(resource.toStack(drained), registries);
    }
}
