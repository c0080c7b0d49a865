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

    private final int minY, height;

    public ProtoChunk(ChunkPos pos) { this(pos, null, null, null, null); }

    /** A chunk of a level with that level's height (the stand-in's default one without). */
    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, net.minecraft.world.level.LevelHeightAccessor height, PalettedContainerFactory containers, Object blendingData) {
        super(pos);
        this.minY = height == null ? super.getMinY() : height.getMinY();
        this.height = height == null ? super.getHeight() : height.getHeight();
    }

    @Override public int getMinY() { return minY; }

    @Override public int getHeight() { return height; }

    /** The block entity made at the position during generation, if any. */
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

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
