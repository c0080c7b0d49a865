/*
 * One tank over a carried bucket: a filled bucket holds 1000 of its fluid, an empty bucket holds
 * nothing. Filling swaps one empty bucket for the fluid's bucket and draining swaps one filled
 * bucket back, both through the item access and only in whole buckets.
 */
package dev.torretec.forgeweave.forge.transfer.fluid;

import dev.torretec.forgeweave.forge.transfer.ResourceHandler;
import dev.torretec.forgeweave.forge.transfer.TransferPreconditions;
import dev.torretec.forgeweave.forge.transfer.access.ItemAccess;
import dev.torretec.forgeweave.forge.transfer.item.ItemResource;
import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

public final class BucketResourceHandler implements ResourceHandler<FluidResource> {
    private static final int BUCKET = 1000;
    private final ItemAccess access;

    public BucketResourceHandler(ItemAccess access) {
        this.access = access;
    }

    @Override public int size() { return 1; }

    @Override
    public FluidResource getResource(int index) {
        return access.getResource().getItem() instanceof BucketItem bucket && bucket.getFluid() != Fluids.EMPTY
                ? FluidResource.of(bucket.getFluid()) : FluidResource.EMPTY;
    }

    @Override public long getAmountAsLong(int index) { return getResource(index).isEmpty() ? 0 : BUCKET; }
    @Override public long getCapacityAsLong(int index, FluidResource resource) { return BUCKET; }

    /** Only plain fluids that have a bucket item fit. */
    @Override
    public boolean isValid(int index, FluidResource resource) {
        return !resource.isEmpty() && resource.getFluid().getBucket() != Items.AIR
                && resource.equals(FluidResource.of(resource.getFluid()));
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (index != 0 || amount < BUCKET || !isValid(index, resource) || access.getResource().getItem() != Items.BUCKET) return 0;
        return access.exchange(ItemResource.of(resource.getFluid().getBucket()), 1, transaction) == 1 ? BUCKET : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        if (index != 0 || amount < BUCKET || !resource.equals(getResource(index))) return 0;
        return access.exchange(ItemResource.of(Items.BUCKET), 1, transaction) == 1 ? BUCKET : 0;
    }
}
