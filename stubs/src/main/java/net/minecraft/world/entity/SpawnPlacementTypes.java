// Stand-in for Minecraft's SpawnPlacementTypes: where a mob may spawn
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    /** A solid block below and room for the mob. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> level.getBlockState(pos.below()).isSolid() && !level.getBlockState(pos).isSolid() && !level.getBlockState(pos.above()).isSolid();
    SpawnPlacementType IN_WATER = (level, pos, type) -> !level.getFluidState(pos).isEmpty();
    SpawnPlacementType IN_LAVA = (level, pos, type) -> !level.getFluidState(pos).isEmpty();
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
}
