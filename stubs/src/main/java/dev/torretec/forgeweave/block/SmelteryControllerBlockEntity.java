// Stand-in for the forgeweave tool mod's smeltery controller: checks its structure and melts items into its tank.
package dev.torretec.forgeweave.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fluids.FluidStack;

public class SmelteryControllerBlockEntity {
    private boolean formed;
    private final Tank tank = new Tank();

    /** The smeltery's tank: several fluids up to one capacity. */
    public static final class Tank {
        private final List<FluidStack> fluids = new ArrayList<>();
        private int capacity = 4000;

        public int getFluidAmount() { return fluids.stream().mapToInt(FluidStack::getAmount).sum(); }

        public List<FluidStack> fluids() { return fluids; }

        public void setCapacity(int capacity) { this.capacity = capacity; }

        /** Takes up to amount from the bottom fluid; returns what was (or would be) taken. */
        public FluidStack drain(int amount, boolean simulate) {
            if (fluids.isEmpty()) return FluidStack.EMPTY;
            FluidStack bottom = fluids.getFirst();
            int taken = Math.min(amount, bottom.getAmount());
            if (!simulate) {
                if (taken == bottom.getAmount()) fluids.removeFirst(); else bottom.setAmount(bottom.getAmount() - taken);
            }
            return new FluidStack(bottom.getFluid(), taken);
        }
    }

    /** Re-checks the structure around the controller (none is modelled here, so it stays unformed). */
    public void updateStructure() { formed = false; }

    public boolean isFormed() { return formed; }

    public Object lastResult() { return formed ? "formed" : "no structure"; }

    public Tank tank() { return tank; }
}
