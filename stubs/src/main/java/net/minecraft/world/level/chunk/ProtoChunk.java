// Stand-in for Minecraft's ProtoChunk: a chunk still being generated, with its own blocks.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ProtoChunk extends ChunkAccess {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private ChunkStatus status = ChunkStatus.EMPTY;

    public ProtoChunk(ChunkPos pos) { super(pos); }

    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, net.minecraft.world.level.LevelHeightAccessor height, PalettedContainerFactory containers, Object blendingData) { this(pos); }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public BlockState setBlockState(BlockPos pos, BlockState state) { return blocks.put(pos.immutable(), state); }

    /** A generator's write (the flags ask for no updates here). */
    @Override public BlockState setBlockState(BlockPos pos, BlockState state, int flags) { return setBlockState(pos, state); }

    /** The blocks written into this chunk so far. */
    Map<BlockPos, BlockState> blocks() { return blocks; }

    @Override public void setBlockEntity(BlockEntity entity) { blockEntities.put(entity.getBlockPos(), entity); }

    @Override public ChunkStatus getPersistedStatus() { return status; }

    public void setPersistedStatus(ChunkStatus status) { this.status = status; }
}
