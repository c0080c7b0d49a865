package com.welvadex.abyssalcraft.api.energy;

import net.minecraft.world.item.ItemStack;

/** A PE item that may also be filled or drained by blocks around it (pedestals, statues). */
public interface IEnergyTransporterItem extends IEnergyContainerItem {
    boolean canAcceptPEExternally(ItemStack stack);
    boolean canTransferPEExternally(ItemStack stack);
}
