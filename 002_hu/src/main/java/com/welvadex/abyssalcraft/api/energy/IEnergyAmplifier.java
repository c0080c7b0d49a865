package com.welvadex.abyssalcraft.api.energy;

/** A block placed under a manipulator that raises one of its values. */
public interface IEnergyAmplifier {
    EnergyEnum.AmplifierType getAmplifierType();
}
