/*
 * Lets a block report its energy capacity for a given block state.
 */
package hu.belnevik.abyssal.forge;

import net.minecraft.world.level.block.state.BlockState;

/** Capacity of a native energy block for a given block state. */
public interface NativeEnergyCapacity {
    int capacity(BlockState state);
}
