package com.welvadex.abyssalcraft.api.energy;

import net.minecraft.core.Direction;

/** A PE container that sends PE on toward the given side. */
public interface IEnergyTransporter extends IEnergyContainer {
    void transferPE(Direction direction, float energy);
}
