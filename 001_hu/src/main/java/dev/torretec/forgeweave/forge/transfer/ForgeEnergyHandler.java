/*
 * Presents an EnergyHandler as Forge's IEnergyStorage. Calls join the caller's open transaction
 * like ForgeItemHandler's.
 */
package dev.torretec.forgeweave.forge.transfer;

import dev.torretec.forgeweave.forge.transfer.energy.EnergyHandler;

import net.minecraftforge.energy.IEnergyStorage;

public final class ForgeEnergyHandler implements IEnergyStorage {
    private final EnergyHandler handler;

    public ForgeEnergyHandler(EnergyHandler handler) {
        this.handler = handler;
    }

    @Override
    public int receiveEnergy(int amount, boolean simulate) {
        // A non-positive request returns 0 without opening a transaction; otherwise the insert
        // runs through joined, which aborts it when simulate is true, so nothing stays changed.
        return amount <= 0 ? 0 : ForgeItemHandler.joined(simulate, tx -> handler.insert(amount, tx));
    }

    @Override
    public int extractEnergy(int amount, boolean simulate) {
        return amount <= 0 ? 0 : ForgeItemHandler.joined(simulate, tx -> handler.extract(amount, tx));
    }

    /**
     * Stored amounts beyond int range are reported as Integer.MAX_VALUE; for example 5,000,000,000
     * reads as 2,147,483,647.
     */
    @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, handler.getAmountAsLong()); }
    @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, handler.getCapacityAsLong()); }
    /**
     * Both report true whatever the handler; whether energy actually moves is shown only by what
     * insert and extract return.
     */
    @Override public boolean canExtract() { return true; }
    @Override public boolean canReceive() { return true; }
}
