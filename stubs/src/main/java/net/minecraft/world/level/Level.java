// Stand-in for Minecraft's Level: a dimension's blocks (a map by position; air where unset), its
// entities, respawn point and random source.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new java.util.LinkedHashMap<>();
    /** The positions of the blocks that take random ticks. */
    protected final java.util.Set<BlockPos> randomTicking = new java.util.LinkedHashSet<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long tickSequence;
    protected final RandomSource random;
    private LevelData.RespawnData respawnData;
    private DamageSources damageSources;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, int minY, int height, long seed) {
        this.dimension = dimension;
        this.minY = minY;
        this.height = height;
        this.random = RandomSource.create(seed);
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public abstract boolean isClientSide();

    public MinecraftServer getServer() { return null; }

    public abstract RegistryAccess registryAccess();

    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() { return net.minecraft.world.flag.FeatureFlagSet.of(); }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public RandomSource getRandom() { return random; }

    public long getGameTime() { return gameTime; }

    // --- blocks

    public int getMinY() { return minY; }

    public int getHeight() { return height; }

    public int getMaxY() { return minY + height - 1; }

    /** The kind of this dimension: the overworld has sky light, the nether a ceiling and 8x coordinates. */
    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        return new net.minecraft.world.level.dimension.DimensionType(minY, height, dimension == OVERWORLD, dimension == NETHER, height, dimension == NETHER ? 8.0 : 1.0);
    }

    public boolean isOutsideBuildHeight(int y) { return y < minY || y > getMaxY(); }

    public boolean isOutsideBuildHeight(net.minecraft.core.BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Sets the state. A block entity of the old block is removed (after its pre-removal effects) when
     * the block changes, a new block that holds one gets it, the new state's onPlace runs and, with
     * flag 1, the six neighbours hear of the change. Returns false when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** Sets the state, with the depth that neighbour updates may still recurse to. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        getChunk(pos); // writing into a chunk loads it (a new one with its terrain)
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (state.isRandomlyTicking()) randomTicking.add(pos);
        else randomTicking.remove(pos);
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            if (!isClientSide() && (flags & Block.UPDATE_SUPPRESS_DROPS) == 0) entity.preRemoveSideEffects(pos, old);
            removeBlockEntity(pos);
            entity = null;
        }
        if (entity != null) entity.setBlockState(state);
        if (entity == null && state.getBlock() instanceof EntityBlock holder) {
            BlockEntity created = holder.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        if (!isClientSide() && (flags & Block.UPDATE_MOVE_BY_PISTON) == 0) state.onPlace(this, pos, old, false);
        // As in the game, the neighbours are told which block was there before.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }

    /** Tells the six neighbours that the block at pos changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, changed, null, false);
        }
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Replaces the block by its fluid (air when dry), dropping its items first when asked. */
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    /** Breaks the block for the breaker (drops go to the level as usual). */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) { return destroyBlock(pos, drop, breaker, 512); }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos);
        return setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Sending block changes to clients: nothing to do in the stand-in. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // --- block entities

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        entity.clearRemoved();
        BlockEntity old = blockEntities.put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    /** The block entities of this level, in placement order. */
    protected List<BlockEntity> blockEntities() { return List.copyOf(blockEntities.values()); }

    // --- scheduled block ticks

    /** The scheduled block ticks, asked whether one is queued at a position for a block. */
    public net.minecraft.world.ticks.LevelTickAccess<Block> getBlockTicks() {
        return (pos, block) -> scheduledTicks.stream().anyMatch(tick -> tick.pos().equals(pos) && tick.block() == block);
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(delay, 0), tickSequence++));
    }

    /** Runs the block ticks that are due (the block must still be there), then ticks the block entities' tickers. */
    protected void runBlockTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(tick -> tick.time() <= gameTime && due.add(tick));
        due.sort(java.util.Comparator.comparingLong(ScheduledTick::time).thenComparingLong(ScheduledTick::sequence));
        for (ScheduledTick tick : due) tickBlock(tick.pos(), tick.block());
        for (BlockEntity entity : blockEntities()) {
            if (entity.isRemoved() || !(entity.getBlockState().getBlock() instanceof EntityBlock holder)) continue;
            tickBlockEntity(holder, entity);
        }
    }

    /** A due block tick (a server level runs it). */
    protected void tickBlock(BlockPos pos, Block block) {}

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock holder, T entity) {
        BlockEntityTicker<T> ticker = holder.getTicker(this, entity.getBlockState(), (BlockEntityType<T>) entity.getType());
        if (ticker != null) ticker.tick(this, entity.getBlockPos(), entity.getBlockState(), entity);
    }

    private record ScheduledTick(BlockPos pos, Block block, long time, long sequence) {}

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** The y just above the highest block in the column that the heightmap type counts (the bottom if none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= minY; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return minY;
    }

    public LevelData.RespawnData getRespawnData() { return respawnData; }

    public void setRespawnData(LevelData.RespawnData respawnData) { this.respawnData = respawnData; }

    // --- entities

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** The live entities in this level (removed ones and those that changed level are dropped). */
    /** The entity with the network id, or null. */
    public Entity getEntity(int id) {
        for (Entity e : entities()) if (e.getId() == id) return e;
        return null;
    }

    /** A sound heard only on this client (the stand-in plays none). */
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
    }

    protected List<Entity> entities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        return List.copyOf(entities);
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities()) if (e != except && e.getBoundingBox().intersects(box)) found.add(e);
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    // --- effects in the world

    /** The sounds played in this level, in order (nothing is heard; the stand-in only records them). */
    public final List<SoundEvent> playedSounds = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    public abstract void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction);

    /** The same with a damage source and a calculator that decides which blocks resist or may break (either may be null). */
    public void explode(Entity source, net.minecraft.world.damagesource.DamageSource damageSource, net.minecraft.world.level.ExplosionDamageCalculator calculator,
                        double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        explode(source, x, y, z, radius, fire, interaction);
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
    /** Plays at a point; the stand-in routes it to the position overload. */
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(except, BlockPos.containing(x, y, z), sound, source, volume, pitch); }
    protected long dayTime;
    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;
    private boolean raining, thundering;
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }
    /** The overworld's time of day (this stand-in keeps one clock per level). */
    public long getOverworldClockTime() { return dayTime; }
    public boolean isDarkOutside() { long clock = dayTime % 24000L; return clock >= 13000L && clock < 23000L; }
    public boolean isBrightOutside() { return !isDarkOutside(); }
    public net.minecraft.world.Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(net.minecraft.world.Difficulty difficulty) { this.difficulty = difficulty; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }
    public void setWeather(boolean raining, boolean thundering) { this.raining = raining; this.thundering = thundering; }
    /** Sky darkening 0 (day) to 11 (night), ramping over dusk and dawn. */
    public int getSkyDarken() {
        long clock = dayTime % 24000L;
        if (clock >= 13000L && clock < 23000L) return 11;
        if (clock >= 12000L && clock < 13000L) return (int) ((clock - 12000L) * 11L / 1000L);
        if (clock >= 23000L) return (int) ((24000L - clock) * 11L / 1000L);
        return 0;
    }
    /** True when no solid block stands above the position up to the top of the level. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        return true;
    }
    /** Sky light is 15 under open sky else 0; block light is the brightest light-emitting block within 15, less the distance. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int best = getBlockState(pos).getLightEmission();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            int emission = entry.getValue().getLightEmission();
            if (emission <= best) continue;
            BlockPos at = entry.getKey();
            int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
            best = Math.max(best, emission - distance);
        }
        return Math.max(0, best);
    }
    public int getRawBrightness(BlockPos pos, int skyDarken) { return Math.max(getBrightness(LightLayer.SKY, pos) - skyDarken, getBrightness(LightLayer.BLOCK, pos)); }
    public int getMaxLocalRawBrightness(BlockPos pos) { return getRawBrightness(pos, getSkyDarken()); }
    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() { return new net.minecraft.world.level.lighting.LevelLightEngine(this); }
    /** The stand-in keeps the whole level loaded. */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public boolean hasChunksAt(int fromX, int fromZ, int toX, int toZ) { return true; }

    public boolean hasChunksAt(BlockPos from, BlockPos to) { return hasChunksAt(from.getX(), from.getZ(), to.getX(), to.getZ()); }
    public boolean isLoaded(BlockPos pos) { return true; }
    public net.minecraft.world.entity.player.Player getNearestPlayer(Entity entity, double distance) { return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, player -> true); }
    public net.minecraft.world.entity.player.Player getNearestPlayer(double x, double y, double z, double distance, java.util.function.Predicate<Entity> filter) {
        net.minecraft.world.entity.player.Player best = null;
        double bestSqr = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity e : entities()) if (e instanceof net.minecraft.world.entity.player.Player player && !player.isSpectator() && filter.test(player)) {
            double sqr = player.distanceToSqr(x, y, z);
            if (sqr < bestSqr) { bestSqr = sqr; best = player; }
        }
        return best;
    }
    /** Whether the entity's box holds no solid block and no other pickable entity. */
    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    public boolean noCollision(Entity entity, net.minecraft.world.phys.AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).isSolid()) return false;
        return true;
    }
    public boolean mayInteract(net.minecraft.world.entity.player.Player player, BlockPos pos) { return true; }

    // ---- chunks (each loads when first asked for; blocks stay in the level's own map) ----
    private final Map<Long, net.minecraft.world.level.chunk.LevelChunk> chunks = new HashMap<>();
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    /** The chunk, made on first use; a server level loads it through its chunk map (which posts ChunkEvent.Load). */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) {
        long key = ChunkPos.pack(x, z);
        net.minecraft.world.level.chunk.LevelChunk chunk = chunks.get(key);
        if (chunk == null && this instanceof net.minecraft.server.level.ServerLevel server)
            return server.getChunkSource().chunkMap.load(new ChunkPos(x, z));
        if (chunk == null) {
            chunk = new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
        }
        return chunk;
    }

    /** A chunk that finished loading takes its place in the level. */
    public void putChunk(net.minecraft.world.level.chunk.LevelChunk chunk) { chunks.put(chunk.getPos().pack(), chunk); }

    /** A block generated into a chunk, put in place as the chunk becomes full (no placement or neighbour updates run). */
    public void putGeneratedBlock(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos.getY()) || state.isAir()) return;
        blocks.put(pos, state);
        if (state.isRandomlyTicking()) randomTicking.add(pos);
    }

    public net.minecraft.world.level.chunk.LevelChunk getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** The chunk if it was made already, else null. */
    public net.minecraft.world.level.chunk.LevelChunk loadedChunk(int x, int z) { return chunks.get(ChunkPos.pack(x, z)); }

    public net.minecraft.world.level.chunk.ChunkAccess getChunk(int x, int z, net.minecraft.world.level.chunk.status.ChunkStatus status, boolean load) { return getChunk(x, z); }

    public boolean hasChunk(int x, int z) { return true; }

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return worldBorder; }

    public int getSeaLevel() { return 63; }

    /** The top of the column for the heightmap type, as a position. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }

    /** Biomes set on 4x4x4 cells (by /fillbiome), ahead of what the generator says. */
    private final Map<BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> biomeCells = new HashMap<>();

    public void setBiome(BlockPos pos, net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        biomeCells.put(new BlockPos(pos.getX() >> 2 << 2, pos.getY() >> 2 << 2, pos.getZ() >> 2 << 2), biome);
    }

    protected net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biomeCell(BlockPos pos) {
        return biomeCells.get(new BlockPos(pos.getX() >> 2 << 2, pos.getY() >> 2 << 2, pos.getZ() >> 2 << 2));
    }

    /** The biome at a position; levels without a generator have none unless one was set there. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        var set = biomeCell(pos);
        if (set != null) return set;
        throw new IllegalStateException("Level " + dimension + " has no biomes");
    }

    public net.minecraft.world.attribute.EnvironmentAttributeSystem environmentAttributes() { return new net.minecraft.world.attribute.EnvironmentAttributeSystem(this); }
    public List<Entity> getEntities(Entity except, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super Entity> filter) { List<Entity> found = new ArrayList<>(); for (Entity e : getEntities(except, box)) if (filter.test(e)) found.add(e); return found; }
    /** Particles are client-side and not drawn by the stand-in. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean overrideLimiter, boolean alwaysShow, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) { addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed); }
    public boolean isRainingAt(BlockPos pos) { return isRaining() && canSeeSky(pos); }

    /** A sound-and-particle world event for clients (the stand-in has none to show). */
    public void levelEvent(int type, BlockPos pos, int data) {}

    /** Whether a neighbouring block gives redstone power (only a redstone block does here). */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) if (getBlockState(pos.relative(d)).is(Blocks.REDSTONE_BLOCK)) return true;
        return false;
    }

    /** Whether any block in the box holds a fluid. */
    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(net.minecraft.util.Mth.floor(box.minX), net.minecraft.util.Mth.floor(box.minY), net.minecraft.util.Mth.floor(box.minZ), net.minecraft.util.Mth.floor(box.maxX), net.minecraft.util.Mth.floor(box.maxY), net.minecraft.util.Mth.floor(box.maxZ)))
            if (!getFluidState(pos).isEmpty()) return true;
        return false;
    }

    /** The local difficulty: the level's difficulty and how long the world has run. */
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new net.minecraft.world.DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0.0F); }

    /** Sends an entity event to watching clients (none here). */
    public void broadcastEntityEvent(Entity entity, byte id) {}

    public net.minecraft.world.level.chunk.LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos); }

    /** The nearest player within the distance; creative and spectator players count only when asked. */
    public net.minecraft.world.entity.player.Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        return getNearestPlayer(x, y, z, distance, e -> creativePlayers || e instanceof net.minecraft.world.entity.player.Player p && !p.isCreative() && !p.isSpectator());
    }

    /** Positions of the block entities inside one chunk column. */
    public java.util.Set<BlockPos> blockEntitiesIn(net.minecraft.world.level.ChunkPos chunk) {
        java.util.Set<BlockPos> positions = new java.util.LinkedHashSet<>();
        for (BlockPos pos : blockEntities.keySet()) if (pos.getX() >> 4 == chunk.x() && pos.getZ() >> 4 == chunk.z()) positions.add(pos);
        return positions;
    }
    /** Sets the game time (the /time commands and tests move the clocks). */
    public void setGameTime(long time) { this.gameTime = time; }

    public LevelData getLevelData() { return this::getRespawnData; }

    /** No other entity that blocks building overlaps the shape. */
    public boolean isUnobstructed(Entity entity, net.minecraft.world.phys.shapes.VoxelShape shape) {
        if (shape.isEmpty()) return true;
        for (Entity other : getEntities(entity, shape.bounds()))
            if (!other.isRemoved() && other.blocksBuilding) return false;
        return true;
    }
}
