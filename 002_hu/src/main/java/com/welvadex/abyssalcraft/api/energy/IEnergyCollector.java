package com.welvadex.abyssalcraft.api.energy;

/** A PE container that statues and other manipulators feed. */
public interface IEnergyCollector extends IEnergyContainer {
}
