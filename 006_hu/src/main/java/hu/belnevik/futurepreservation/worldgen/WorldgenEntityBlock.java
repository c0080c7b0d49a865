/*
 * Extends WorldgenBlock so that each of its positions carries a WorldgenDataEntity; all hook
 * behaviour is inherited unchanged.
 */
package hu.belnevik.futurepreservation.worldgen;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class WorldgenEntityBlock extends WorldgenBlock implements EntityBlock {
    public WorldgenEntityBlock(BlockBehaviour.Properties properties, String originalId, JsonObject traits) {
        super(properties, originalId, traits);
    }

    @Override public BlockEntity newBlockEntity(BlockPos position, BlockState state) {
        // Relies on WorldgenDataEntity.TYPE already being set, since that constructor reads it.
        return new WorldgenDataEntity(position, state);
    }
}
