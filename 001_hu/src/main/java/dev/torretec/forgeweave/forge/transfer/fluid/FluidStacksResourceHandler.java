/*
 * A fixed number of tanks sharing one capacity, each holding one fluid resource. Changes join the
 * caller's transaction and are undone if it aborts. A tank holding a resource only accepts equal
 * resources, so fluids whose components differ never merge. Saved as a list of fluid stacks.
 */
package dev.torretec.forgeweave.forge.transfer.fluid;

import com.mojang.serialization.Codec;

import dev.torretec.forgeweave.forge.ValueIOSerializable;
import dev.torretec.forgeweave.forge.fluids.FluidStack;
import dev.torretec.forgeweave.forge.transfer.ResourceHandler;
import dev.torretec.forgeweave.forge.transfer.TransferPreconditions;
import dev.torretec.forgeweave.forge.transfer.transaction.SnapshotJournal;
import dev.torretec.forgeweave.forge.transfer.transaction.TransactionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class FluidStacksResourceHandler extends SnapshotJournal<FluidStacksResourceHandler.Tanks>
        implements ResourceHandler<FluidResource>, ValueIOSerializable {
    /**
     * The codec that saves all tanks as one list of fluid stacks under a single key.
     */
    private static final Codec<List<FluidStack>> FLUIDS = FluidStack.CODEC.listOf();

    /**
     * Parallel arrays: index i of resources and of amounts together describe tank i.
     */
    record Tanks(FluidResource[] resources, int[] amounts) {
        /**
         * Clones both arrays so a snapshot never shares them with the live state; cloning the
         * resources array alone is enough because FluidResource is immutable.
         */
        Tanks copy() { return new Tanks(resources.clone(), amounts.clone()); }
    }

    /**
     * One capacity for every tank, whatever resource it holds.
     */
    private final int capacity;
    private Tanks tanks;

    public FluidStacksResourceHandler(int size, int capacity) {
        this.capacity = capacity;
        FluidResource[] resources = new FluidResource[size];
        // Every slot starts as EMPTY rather than null, so getResource and equals calls never meet
        // a null.
        Arrays.fill(resources, FluidResource.EMPTY);
        tanks = new Tanks(resources, new int[size]);
    }

    @Override public int size() { return tanks.amounts().length; }
    @Override public FluidResource getResource(int index) { return tanks.resources()[index]; }
    @Override public long getAmountAsLong(int index) { return tanks.amounts()[index]; }
    @Override public long getCapacityAsLong(int index, FluidResource resource) { return capacity; }
    @Override public boolean isValid(int index, FluidResource resource) { return !resource.isEmpty(); }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        FluidResource current = getResource(index);
        // A zero amount, or a tank that already holds a different resource, returns 0 before the
        // journal is touched.
        if (amount == 0 || !isValid(index, resource) || !current.isEmpty() && !current.equals(resource)) return 0;
        // For example, with capacity 1000 and a tank holding 700, inserting 500 moves 300.
        int moved = Math.min(amount, capacity - tanks.amounts()[index]);
        if (moved <= 0) return 0;
        // The snapshot is taken just before the first change and only when something moves, so
        // calls that move nothing leave the journal alone.
        updateSnapshots(transaction);
        // For an empty tank this is where it takes on the resource; for a filled tank it writes an
        // equal resource back.
        tanks.resources()[index] = resource;
        tanks.amounts()[index] += moved;
        return moved;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        // The resource must equal the tank's, so an empty tank never matches the non-empty
        // resource the precondition demands.
        if (amount == 0 || !resource.equals(getResource(index))) return 0;
        int moved = Math.min(amount, tanks.amounts()[index]);
        if (moved <= 0) return 0;
        updateSnapshots(transaction);
        tanks.amounts()[index] -= moved;
        // A drained tank goes back to EMPTY so that any fluid can be inserted into it afterwards.
        if (tanks.amounts()[index] == 0) tanks.resources()[index] = FluidResource.EMPTY;
        return moved;
    }

    @Override protected Tanks createSnapshot() { return tanks.copy(); }
    /**
     * Reverting swaps in the whole snapshot, replacing both arrays at once.
     */
    @Override protected void revertToSnapshot(Tanks snapshot) { tanks = snapshot; }

    @Override
    public void serialize(ValueOutput output) {
        List<FluidStack> stacks = new ArrayList<>();
        // Tanks are written in index order, with an empty tank saved as an empty stack, so a
        // stack's list position is its tank index.
        for (int i = 0; i < size(); i++) stacks.add(getResource(i).toStack(tanks.amounts()[i]));
        output.store("fluids", FLUIDS, stacks);
    }

    @Override
    public void deserialize(ValueInput input) {
        // A missing key reads as an empty list; saved entries past size() are ignored and tanks
        // beyond the list's end become empty.
        List<FluidStack> stacks = input.read("fluids", FLUIDS).orElse(List.of());
        for (int i = 0; i < size(); i++) {
            FluidStack stack = i < stacks.size() ? stacks.get(i) : FluidStack.EMPTY;
            // Written straight into the live arrays outside any transaction; FluidResource.of
            // turns an empty stack into EMPTY, and getAmount then gives 0.
            tanks.resources()[i] = FluidResource.of(stack);
            tanks.amounts()[i] = stack.getAmount();
        }
    }
}
