package com.welvadex.abyssalcraft.api.energy;

import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity that stores potential energy (PE). */
public interface IEnergyContainer {
    float getContainedEnergy();
    int getMaxEnergy();
    void addEnergy(float energy);
    /** Takes up to energy PE out and returns how much was taken. */
    float consumeEnergy(float energy);
    boolean canAcceptPE();
    boolean canTransferPE();
    BlockEntity getContainerTile();
}
