// Stand-in for Forge's CapabilityProvider: the capabilities of an entity or block entity, gathered
// from its AttachCapabilitiesEvent on first use, until they are invalidated.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public abstract class CapabilityProvider {
    private CapabilityDispatcher capabilities;
    private boolean capabilitiesValid = true;

    /** Posts this object's AttachCapabilitiesEvent and keeps what its listeners attached. */
    protected abstract CapabilityDispatcher gatherCapabilities();

    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (!capabilitiesValid) return LazyOptional.empty();
        if (capabilities == null) capabilities = gatherCapabilities();
        return capabilities.getCapability(capability, side);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return getCapability(capability, null);
    }

    /** The capabilities are gone (the attached providers are told) until reviveCaps. */
    public void invalidateCaps() {
        capabilitiesValid = false;
        if (capabilities != null) capabilities.invalidate();
    }

    public void reviveCaps() {
        capabilitiesValid = true;
    }

    /** The saved form of the attached capabilities, or null when none were gathered. */
    protected final net.minecraft.nbt.CompoundTag serializeCaps(net.minecraft.core.HolderLookup.Provider registries) {
        return capabilities == null ? null : capabilities.serializeNBT(registries);
    }

    /** Gathers the capabilities and hands them what serializeCaps wrote. */
    protected final void deserializeCaps(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        if (capabilities == null) capabilities = gatherCapabilities();
        capabilities.deserializeNBT(registries, tag);
    }
}
