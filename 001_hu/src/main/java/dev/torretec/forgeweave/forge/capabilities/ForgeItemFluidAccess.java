/*
 * Exposes a Forge fluid-handler item as a ForgeWeave fluid handler, reading the carried item
 * through ItemAccess. Each query rebuilds the Forge handler from a one-item stack of the access's
 * current resource, so results follow whatever item the access holds now. A fill or drain runs for
 * real on that rebuilt stack. A nested transaction then replaces one carried item with the
 * handler's resulting container, and the move counts only if that replacement succeeds.
 */
package dev.torretec.forgeweave.forge.capabilities;

import dev.torretec.forgeweave.forge.RegistryContext;
import dev.torretec.forgeweave.forge.fluids.FluidInterop;
import dev.torretec.forgeweave.forge.transfer.ResourceHandler;
import dev.torretec.forgeweave.forge.transfer.TransferPreconditions;
import dev.torretec.forgeweave.forge.transfer.access.ItemAccess;
import dev.torretec.forgeweave.forge.transfer.fluid.FluidResource;
import dev.torretec.forgeweave.forge.transfer.item.ItemResource;
import dev.torretec.forgeweave.forge.transfer.transaction.Transaction;
import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;

/** Transactional view of an item-stored Forge tank; updates the carrier stack only on commit. */
final class ForgeItemFluidAccess implements ResourceHandler<FluidResource> {
    private final ItemAccess access;
    private ForgeItemFluidAccess(ItemAccess access) { this.access = access; }
    static ResourceHandler<FluidResource> create(ItemAccess access) {
        var handler = new ForgeItemFluidAccess(access);
        // Returns null instead of a handler when the current item has no Forge item fluid
        // capability, so callers treat the stack as unsupported.
        return handler.nativeHandler() == null ? null : handler;
    }
    private IFluidHandlerItem nativeHandler() {
        return access.getResource().toStack(1).getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).orElse(null);
    }
    private IFluidHandlerItem required() {
        var handler = nativeHandler();
        // Thrown when the carried item has changed, since create, to one without the capability.
        if (handler == null) throw new IllegalStateException("Fluid container changed while in use");
        return handler;
    }
    @Override public int size() { return required().getTanks(); }
    @Override public FluidResource getResource(int tank) { return FluidResource.of(FluidInterop.fromForge(required().getFluidInTank(tank), RegistryContext.get())); }
    @Override public long getAmountAsLong(int tank) { return required().getFluidInTank(tank).getAmount(); }
    @Override public long getCapacityAsLong(int tank, FluidResource resource) { return required().getTankCapacity(tank); }
    @Override public boolean isValid(int tank, FluidResource resource) {
        return !resource.isEmpty() && required().isFluidValid(tank, FluidInterop.toForge(resource.toStack(1), RegistryContext.get()));
    }
    @Override public int insert(int tank, FluidResource resource, int amount, TransactionContext transaction) {
        // Tank-level insert is allowed only for tank 0, and it fills the item as a whole.
        return tank == 0 ? insert(resource, amount, transaction) : 0;
    }
    @Override public int insert(FluidResource resource, int amount, TransactionContext transaction) { return move(resource, amount, transaction, true); }
    @Override public int extract(int tank, FluidResource resource, int amount, TransactionContext transaction) {
        return resource.equals(getResource(tank)) ? move(resource, amount, transaction, false) : 0;
    }
    @Override public int extract(FluidResource resource, int amount, TransactionContext transaction) { return move(resource, amount, transaction, false); }

    private int move(FluidResource resource, int amount, TransactionContext parent, boolean filling) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        // An empty carrier moves nothing, and neither does a zero amount.
        if (amount == 0 || access.getAmount() == 0) return 0;
        IFluidHandlerItem handler = required();
        FluidStack fluid = FluidInterop.toForge(resource.toStack(amount), RegistryContext.get());
        // The fill or drain executes on the one-item stack built by required(), not on the
        // carrier; the carrier changes only through the access calls below.
        int moved = filling ? handler.fill(fluid, IFluidHandler.FluidAction.EXECUTE)
            : handler.drain(fluid, IFluidHandler.FluidAction.EXECUTE).getAmount();
        if (moved <= 0) return 0;

        try (var tx = Transaction.open(parent)) {
            var result = handler.getContainer();
            int changed = result.isEmpty()
                ? access.extract(access.getResource(), 1, tx)
                : access.exchange(ItemResource.of(result), 1, tx);
            // If the access could not change exactly one item, the nested transaction closes
            // uncommitted and the move reports 0.
            if (changed != 1) return 0;
            tx.commit();
        }
        // moved comes from acting on a single item, so a carrier holding several items still moves
        // only one item's worth.
        return moved;
    }
}
