// Stand-in for Minecraft's WorldGenRegion: the level view a chunk's features write into
package net.minecraft.server.level;

/**
 * Reads and writes go to a handed-over chunk when it is a proto chunk, and otherwise to the level
 * itself.
 */
public class WorldGenRegion implements net.minecraft.world.level.WorldGenLevel {
    private ServerLevel level;
    private net.minecraft.world.level.ChunkPos center;
    private int writeRadius;
    /** The view a chunk's features write through: the level around a centre chunk, writable within the radius. */
    public WorldGenRegion(ServerLevel level, net.minecraft.world.level.ChunkPos center, int writeRadius) { this.level = level; this.center = center; this.writeRadius = writeRadius; }
    /** The chunks around the centre, as the generation step hands them over; writes to a chunk still being generated stay in that chunk. */
    private net.minecraft.util.StaticCache2D<?> cache;
    /**
     * The step argument is ignored and the write radius is fixed at 1, unlike the game, which
     * takes that radius from the step.
     */
    public WorldGenRegion(ServerLevel level, net.minecraft.util.StaticCache2D<GenerationChunkHolder> cache, net.minecraft.world.level.chunk.status.ChunkStep step, net.minecraft.world.level.chunk.ChunkAccess center) {
        this(level, center.getPos(), 1);
        this.cache = cache;
    }
    private net.minecraft.world.level.chunk.ProtoChunk protoAt(net.minecraft.core.BlockPos pos) {
        return cache != null && cache.contains(pos.getX() >> 4, pos.getZ() >> 4) && cache.get(pos.getX() >> 4, pos.getZ() >> 4) instanceof net.minecraft.world.level.chunk.ProtoChunk proto ? proto : null;
    }
    /** The chunk being generated and its neighbours, as the decoration step hands them over (the chunks themselves, not holders). */
    public WorldGenRegion(ServerLevel level, net.minecraft.world.level.chunk.ChunkAccess center, net.minecraft.util.StaticCache2D<net.minecraft.world.level.chunk.ChunkAccess> chunks) {
        this(level, center.getPos(), 1);
        this.cache = chunks;
    }
    @Override public ServerLevel getLevel() { return level; }
    @Override public long getSeed() { return level.getSeed(); }
    public net.minecraft.world.level.ChunkPos getCenter() { return center; }
    public boolean isWithinWriteZone(net.minecraft.core.BlockPos pos) { return Math.abs((pos.getX() >> 4) - center.x()) <= writeRadius && Math.abs((pos.getZ() >> 4) - center.z()) <= writeRadius; }
    public boolean ensureCanWrite(net.minecraft.core.BlockPos pos) { return isWithinWriteZone(pos) && !isOutsideBuildHeight(pos); }
    @Override public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) { var proto = protoAt(pos); return proto != null ? proto.getBlockState(pos) : level.getBlockState(pos); }
    @Override public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) { return setBlock(pos, state, flags, 512); }
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags, int recursionLeft) {
        if (!ensureCanWrite(pos)) return false;
        var proto = protoAt(pos);
        if (proto == null) return level.setBlock(pos, state, flags);
        proto.setBlockState(pos, state);
        return true;
    }
    @Override public boolean isClientSide() { return false; }
    @Override public net.minecraft.util.RandomSource getRandom() { return level.getRandom(); }
    @Override public int getMinY() { return level.getMinY(); }
    @Override public int getHeight() { return level.getHeight(); }
    /**
     * Ticks are scheduled on the level here, unlike the game's region, which keeps them with the
     * chunk being generated.
     */
    @Override public void scheduleTick(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.Block block, int delay) { level.scheduleTick(pos, block, delay); }
    @Override public net.minecraft.world.Difficulty getDifficulty() { return level.getDifficulty(); }
    @Override public int getBrightness(net.minecraft.world.level.LightLayer layer, net.minecraft.core.BlockPos pos) { return level.getBrightness(layer, pos); }
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        var proto = protoAt(new net.minecraft.core.BlockPos(x, 0, z));
        return proto != null ? proto.getHeight(type, x, z) + 1 : level.getHeight(type, x, z);
    }
    public net.minecraft.world.level.chunk.ChunkAccess getChunk(net.minecraft.core.BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public net.minecraft.world.level.chunk.ChunkAccess getChunk(int x, int z) { return getChunk(x, z, net.minecraft.world.level.chunk.status.ChunkStatus.EMPTY, true); }
    /** A block entity of a chunk still being generated is made on first ask, as the game's region does. */
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(net.minecraft.core.BlockPos pos) {
        var proto = protoAt(pos);
        if (proto == null) return level.getBlockEntity(pos);
        var entity = proto.getBlockEntity(pos);
        var state = proto.getBlockState(pos);
        if (entity == null && state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock block && (entity = block.newBlockEntity(pos, state)) != null) proto.setBlockEntity(entity);
        return entity;
    }
    /**
     * Entities go straight into the level here, while the game's region adds them to the chunk.
     */
    public boolean addFreshEntity(net.minecraft.world.entity.Entity entity) { return level.addFreshEntity(entity); }
    /**
     * Removal goes to the level even inside a chunk still being generated, unlike setBlock here
     * and the game's region, which removes through its own chunks.
     */
    public boolean removeBlock(net.minecraft.core.BlockPos pos, boolean movedByPiston) { return ensureCanWrite(pos) && level.removeBlock(pos, movedByPiston); }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }
    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return level.getWorldBorder(); }
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(net.minecraft.core.BlockPos pos) { return level.getBiome(pos); }
    @Override public boolean canSeeSky(net.minecraft.core.BlockPos pos) { return level.canSeeSky(pos); }
    @Override public net.minecraft.core.BlockPos getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types type, net.minecraft.core.BlockPos pos) { return new net.minecraft.core.BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    @Override public int getSeaLevel() { return level.getSeaLevel(); }
    /** A chunk handed over (outside them none is available while generating, as in the game), else the level's. */
    @Override public net.minecraft.world.level.chunk.ChunkAccess getChunk(int x, int z, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load) {
        if (cache != null && !cache.contains(x, z)) {
            if (!load) return null;
            throw new net.minecraft.ReportedException(new IllegalStateException("Requested chunk unavailable during world generation"));
        }
        return cache != null && cache.get(x, z) instanceof net.minecraft.world.level.chunk.ChunkAccess chunk ? chunk : level.getChunk(x, z);
    }
    @Override public boolean hasChunk(int x, int z) { return cache != null ? cache.contains(x, z) : level.hasChunk(x, z); }
    @Override public boolean hasChunkAt(net.minecraft.core.BlockPos pos) { return level.hasChunkAt(pos); }
}
