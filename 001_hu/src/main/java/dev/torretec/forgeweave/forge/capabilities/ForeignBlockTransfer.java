/*
 * Adapts Forge item and fluid handlers into transactional ResourceHandlers for block entities that
 * registered no ForgeWeave view. Rollback works by saving the whole block entity to NBT and
 * loading that tag back on abort. For that reason, only blocks whose saved data covers all of
 * their contents pass requireOwnedStorage. Every operation simulates first, records a snapshot
 * only when something would move, and then performs the real call. The Forge handler is fetched
 * again on each call rather than held.
 */
package dev.torretec.forgeweave.forge.capabilities;

import dev.torretec.forgeweave.forge.fluids.FluidInterop;
import dev.torretec.forgeweave.forge.transfer.ResourceHandler;
import dev.torretec.forgeweave.forge.transfer.TransferPreconditions;
import dev.torretec.forgeweave.forge.transfer.fluid.FluidResource;
import dev.torretec.forgeweave.forge.transfer.item.ItemResource;
import dev.torretec.forgeweave.forge.transfer.transaction.SnapshotJournal;
import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

/** Guarded transaction support for Forge storages that do not expose ForgeWeave capabilities. */
final class ForeignBlockTransfer {
    @SuppressWarnings("unchecked")
    static <T> T get(BlockEntity entity, BlockCapability<T, Direction> capability, Direction side) {
        if (capability == Capabilities.Item.BLOCK) {
            // The Forge handler is only probed for presence here; the adapter fetches it again on
            // each operation.
            IItemHandler handler = entity.getCapability(ForgeCapabilities.ITEM_HANDLER, side).orElse(null);
            if (handler == null) return null;
            // Throws rather than returning null, so asking for an unvalidated storage fails
            // instead of silently having no view.
            requireOwnedStorage(entity);
            return (T) new Items(entity, side);
        }
        if (capability == Capabilities.Fluid.BLOCK) {
            IFluidHandler handler = entity.getCapability(ForgeCapabilities.FLUID_HANDLER, side).orElse(null);
            if (handler == null) return null;
            requireOwnedStorage(entity);
            return (T) new Fluids(entity, side);
        }
        // Energy and any other capability have no foreign adapter.
        return null;
    }

    /** Snapshots are only trusted for containers and storage drawers, whose saved data holds all of their contents. */
    private static void requireOwnedStorage(BlockEntity entity) {
        String id = BuiltInRegistries.BLOCK.getKey(entity.getBlockState().getBlock()).toString();
        // Passes any Container, or a block whose id has that namespace prefix and contains
        // "drawers_". Everything else throws with the id in the message, as does one half of a
        // double chest, whose handler spans a second entity that the snapshot does not cover.
        if (!(entity instanceof Container) && !(id.startsWith("storagedrawers:") && id.contains("drawers_")))
            throw new IllegalStateException("Transactional storage ownership has not been validated for " + id);
        if (entity.getBlockState().hasProperty(ChestBlock.TYPE) && entity.getBlockState().getValue(ChestBlock.TYPE) != ChestType.SINGLE)
            throw new IllegalStateException("Transactional storage ownership has not been validated for " + id);
    }

    private static class State extends SnapshotJournal<CompoundTag> {
        final BlockEntity entity;
        State(BlockEntity entity) { this.entity = entity; }
        /**
         * A full-metadata save captures the entity's complete NBT, which revertToSnapshot loads
         * back. Both steps need the entity's level for registry access.
         */
        @Override protected CompoundTag createSnapshot() { return entity.saveWithFullMetadata(entity.getLevel().registryAccess()); }
        @Override protected void revertToSnapshot(CompoundTag snapshot) {
            entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, entity.getLevel().registryAccess(), snapshot));
            // setChanged after the reload marks the restored contents for saving.
            entity.setChanged();
        }
        /**
         * A root commit leaves the changes already in the entity, so only the dirty mark is
         * needed.
         */
        @Override protected void onRootCommit(CompoundTag originalState) { entity.setChanged(); }
    }

    private static final class Items extends State implements ResourceHandler<ItemResource> {
        private final Direction side;
        Items(BlockEntity entity, Direction side) { super(entity); this.side = side; }
        private IItemHandler handler() {
            // Looked up on every call; if the capability is gone mid-use, this throws instead of
            // returning null.
            return entity.getCapability(ForgeCapabilities.ITEM_HANDLER, side)
                .orElseThrow(() -> new IllegalStateException("Item capability disappeared"));
        }
        @Override public int size() { return handler().getSlots(); }
        @Override public ItemResource getResource(int slot) { return ItemResource.of(handler().getStackInSlot(slot)); }
        @Override public long getAmountAsLong(int slot) { return handler().getStackInSlot(slot).getCount(); }
        /**
         * Capacity is the slot limit, whatever the resource.
         */
        @Override public long getCapacityAsLong(int slot, ItemResource resource) { return handler().getSlotLimit(slot); }
        @Override public boolean isValid(int slot, ItemResource resource) { return !resource.isEmpty() && handler().isItemValid(slot, resource.toStack()); }
        @Override public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            // A zero amount is a no-op and records no snapshot.
            if (amount == 0) return 0;
            var input = resource.toStack(amount);
            // Simulates with a copy so the input stack stays intact for the real insert. For
            // example, amount 64 with a simulated remainder of 16 gives accepted 48.
            int accepted = amount - handler().insertItem(slot, input.copy(), true).getCount();
            if (accepted <= 0) return 0;
            // The snapshot is recorded only once something will move, and before the real insert,
            // so rollback restores the pre-insert state.
            updateSnapshots(tx);
            // The returned count comes from the executed remainder, not from the simulated
            // accepted value.
            return amount - handler().insertItem(slot, input, false).getCount();
        }
        @Override public int extract(int slot, ItemResource resource, int amount, TransactionContext tx) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (amount == 0) return 0;
            var simulated = handler().extractItem(slot, amount, true);
            // Extraction takes only a slot and an amount, so the simulated stack is checked
            // against the resource. A slot holding a different item returns 0 and records no
            // snapshot.
            if (simulated.isEmpty() || !resource.matches(simulated)) return 0;
            updateSnapshots(tx);
            return handler().extractItem(slot, amount, false).getCount();
        }
    }

    private static final class Fluids extends State implements ResourceHandler<FluidResource> {
        private final Direction side;
        Fluids(BlockEntity entity, Direction side) { super(entity); this.side = side; }
        private IFluidHandler handler() {
            return entity.getCapability(ForgeCapabilities.FLUID_HANDLER, side)
                .orElseThrow(() -> new IllegalStateException("Fluid capability disappeared"));
        }
        @Override public int size() { return handler().getTanks(); }
        @Override public FluidResource getResource(int tank) {
            return FluidResource.of(FluidInterop.fromForge(handler().getFluidInTank(tank), entity.getLevel().registryAccess()));
        }
        @Override public long getAmountAsLong(int tank) { return handler().getFluidInTank(tank).getAmount(); }
        @Override public long getCapacityAsLong(int tank, FluidResource resource) { return handler().getTankCapacity(tank); }
        @Override public boolean isValid(int tank, FluidResource resource) {
            return !resource.isEmpty() && handler().isFluidValid(tank, FluidInterop.toForge(resource.toStack(1), entity.getLevel().registryAccess()));
        }
        @Override public int insert(int tank, FluidResource resource, int amount, TransactionContext tx) {
            // IFluidHandler.fill has no tank argument, so only tank 0 accepts, and it fills the
            // handler as a whole; other indices return 0.
            return tank == 0 ? insert(resource, amount, tx) : 0;
        }
        @Override public int insert(FluidResource resource, int amount, TransactionContext tx) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (amount == 0) return 0;
            FluidStack input = FluidInterop.toForge(resource.toStack(amount), entity.getLevel().registryAccess());
            // A refused simulated fill returns 0 before any snapshot is recorded.
            if (handler().fill(input, IFluidHandler.FluidAction.SIMULATE) <= 0) return 0;
            updateSnapshots(tx);
            // Returns the executed fill amount, which can be less than requested.
            return handler().fill(input, IFluidHandler.FluidAction.EXECUTE);
        }
        @Override public int extract(int tank, FluidResource resource, int amount, TransactionContext tx) {
            // Drains only when the tank currently holds exactly this resource. The drain then runs
            // handler-wide by resource, since drain takes no tank index.
            return resource.equals(getResource(tank)) ? extract(resource, amount, tx) : 0;
        }
        @Override public int extract(FluidResource resource, int amount, TransactionContext tx) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (amount == 0) return 0;
            FluidStack request = FluidInterop.toForge(resource.toStack(amount), entity.getLevel().registryAccess());
            // An empty simulated drain means none of this fluid can leave, so no snapshot is
            // taken.
            if (handler().drain(request, IFluidHandler.FluidAction.SIMULATE).isEmpty()) return 0;
            updateSnapshots(tx);
            return handler().drain(request, IFluidHandler.FluidAction.EXECUTE).getAmount();
        }
    }

    private ForeignBlockTransfer() {}
}
