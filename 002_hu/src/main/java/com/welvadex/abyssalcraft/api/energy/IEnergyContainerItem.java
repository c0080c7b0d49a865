package com.welvadex.abyssalcraft.api.energy;

import net.minecraft.world.item.ItemStack;

/** An item that stores potential energy (PE) in its stack. */
public interface IEnergyContainerItem {
    float getContainedEnergy(ItemStack stack);
    int getMaxEnergy(ItemStack stack);
    void addEnergy(ItemStack stack, float energy);
    /** Takes up to energy PE out of the stack and returns how much was taken. */
    float consumeEnergy(ItemStack stack, float energy);
    boolean canAcceptPE(ItemStack stack);
    boolean canTransferPE(ItemStack stack);
}
