// Stand-in for Forge's ICapabilitySerializable: a capability provider saved with its owner.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface ICapabilitySerializable<T extends Tag> extends ICapabilityProvider {
    T serializeNBT(HolderLookup.Provider registries);

    void deserializeNBT(HolderLookup.Provider registries, T tag);
}
