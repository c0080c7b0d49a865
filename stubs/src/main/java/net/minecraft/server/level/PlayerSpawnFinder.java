// Stand-in for Minecraft's PlayerSpawnFinder: finds a free spot for a player near a level's spawn.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class PlayerSpawnFinder {
    /** The first spot at or above the suggestion with two free blocks, at its block's bottom centre. */
    public static CompletableFuture<Vec3> findSpawn(ServerLevel level, BlockPos suggestion) {
        BlockPos pos = suggestion;
        while (pos.getY() < level.getMaxY() && !(level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir())) pos = pos.above();
        return CompletableFuture.completedFuture(Vec3.atBottomCenterOf(pos));
    }

    private PlayerSpawnFinder() {}
}
