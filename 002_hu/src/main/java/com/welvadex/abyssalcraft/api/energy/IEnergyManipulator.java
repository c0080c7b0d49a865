package com.welvadex.abyssalcraft.api.energy;

/** Marks a block entity that produces PE for the collectors around it (a deity statue). */
public interface IEnergyManipulator {
}
