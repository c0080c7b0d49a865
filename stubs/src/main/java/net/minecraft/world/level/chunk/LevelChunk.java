// Stand-in for Minecraft's LevelChunk: a full, live chunk of a level; blocks and block entities live in the level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) { super(pos); this.level = level; }

    /** The full chunk made from a proto chunk: the blocks and block entities generated into it take their place in the level, and it keeps its structure starts and references. */
    public LevelChunk(Level level, ProtoChunk proto) {
        this(level, proto.getPos());
        proto.blocks().forEach(level::putGeneratedBlock);
        proto.blockEntities().values().forEach(level::setBlockEntity);
        setAllStarts(proto.getAllStarts());
        setAllReferences(proto.getAllReferences());
    }

    public Level getLevel() { return level; }

    private long inhabitedTime;

    /** Ticks players have spent near this chunk. */
    public long getInhabitedTime() { return inhabitedTime; }

    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    @Override public void setBlockEntity(BlockEntity entity) { level.setBlockEntity(entity); }

    @Override public ChunkStatus getPersistedStatus() { return ChunkStatus.FULL; }

    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return level.getBiome(new BlockPos(quartX << 2, quartY << 2, quartZ << 2));
    }

    public java.util.Set<BlockPos> getBlockEntitiesPos() { return level.blockEntitiesIn(getPos()); }
}
