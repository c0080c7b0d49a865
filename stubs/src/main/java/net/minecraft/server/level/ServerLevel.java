// Stand-in for Minecraft's ServerLevel: a level run by the server. Adding an entity posts Forge's
// EntityJoinLevelEvent; each tick ticks its non-player entities; explosions hurt and push entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;

    private final net.minecraft.world.level.gamerules.GameRules gameRules = new net.minecraft.world.level.gamerules.GameRules();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, long seed) {
        super(dimension, minY, height, seed);
        this.server = server;
        this.seed = seed;
    }

    /** Saved under <world>/data for the overworld and <world>/dimensions/<namespace>/<path>/data for the others. */
    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage(() -> {
        java.nio.file.Path root = getServer().getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
        return dimension() == Level.OVERWORLD ? root.resolve("data")
                : root.resolve("dimensions").resolve(dimension().identifier().getNamespace()).resolve(dimension().identifier().getPath()).resolve("data");
    }, () -> registryAccess());

    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override public MinecraftServer getServer() { return server; }

    @Override public boolean isClientSide() { return false; }

    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }

    public net.minecraft.world.level.gamerules.GameRules getGameRules() { return gameRules; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public Iterable<Entity> getAllEntities() { return entities(); }

    public Entity getEntity(java.util.UUID id) {
        for (Entity e : entities()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    @Override public boolean addFreshEntity(Entity entity) {
        if (EntityJoinLevelEvent.BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        return super.addFreshEntity(entity);
    }

    /**
     * One game tick of this level: time, due block ticks and block-entity tickers, random ticks, then
     * every entity that rides nothing with its passengers (players are ticked by the server, their
     * passengers here).
     */
    public void tick(BooleanSupplier haveTime) {
        gameTime++;
        dayTime++;
        runBlockTicks();
        // As the game picks 3 random cells of each 16x16x16 section a tick, each randomly ticking
        // block gets a random tick with a chance of 3 in 4096.
        for (BlockPos pos : List.copyOf(randomTicking)) {
            if (random.nextInt(4096) >= 3) continue;
            net.minecraft.world.level.block.state.BlockState state = getBlockState(pos); // an earlier random tick may have changed it
            if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
        }
        for (Entity e : entities()) {
            if (e.isRemoved() || e.level() != this) continue;
            Entity vehicle = e.getVehicle();
            if (vehicle != null) {
                if (!vehicle.isRemoved() && vehicle.getPassengers().contains(e)) continue;
                e.stopRiding();
            }
            if (!(e instanceof ServerPlayer)) tickNonPassenger(e);
            else for (Entity passenger : List.copyOf(e.getPassengers())) tickPassenger(e, passenger);
        }
    }

    /** A due block tick: the block still there ticks. */
    @Override protected void tickBlock(BlockPos pos, net.minecraft.world.level.block.Block block) {
        net.minecraft.world.level.block.state.BlockState state = getBlockState(pos);
        if (state.is(block)) state.tick(this, pos, random);
    }

    /** One tick of an entity that rides nothing, then of its passengers. */
    public void tickNonPassenger(Entity entity) {
        entity.tick();
        for (Entity passenger : List.copyOf(entity.getPassengers())) tickPassenger(entity, passenger);
    }

    /** One tick of a passenger (one that left its vehicle stops riding), then of its own passengers. */
    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        if (!(passenger instanceof ServerPlayer)) passenger.tick();
        for (Entity rider : List.copyOf(passenger.getPassengers())) tickPassenger(passenger, rider);
    }

    private final java.util.Set<Long> forcedChunks = new java.util.HashSet<>();

    /** Keeps the chunk loaded (chunks never unload here); true when the forced state changed. */
    /** Waits until the chunk's entities are loaded (always at once in the stand-in, whose entities stay loaded). */
    public void waitForEntities(net.minecraft.world.level.ChunkPos chunk, int radius) {
    }

    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = net.minecraft.world.level.ChunkPos.pack(x, z);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Runs a ServerExplosion (entities hurt and pushed, blocks broken, fire lit by its rules). */
    @Override
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    /** A block breaks when the blast left at its distance beats its resistance and the calculator allows it. */
    @Override
    public void explode(Entity source, DamageSource damageSource, net.minecraft.world.level.ExplosionDamageCalculator calculator,
                        double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        new net.minecraft.world.level.ServerExplosion(this, source, damageSource, calculator, new Vec3(x, y, z), radius, fire, interaction).explode();
    }
    private final long seed;
    public long getSeed() { return seed; }
    @Override public ServerLevel getLevel() { return this; }

    // ---- generator and chunk source (the generator builds the terrain of new chunks and gives biomes and structure data) ----
    private ServerChunkCache chunkSource;

    /** Gives this level its generator; the host does so for levels made from dimension data. */
    public void setGenerator(net.minecraft.world.level.chunk.ChunkGenerator generator) {
        chunkSource = new ServerChunkCache(this, generator, net.minecraft.world.level.levelgen.RandomState.create(null, getSeed(), null));
    }

    public ServerChunkCache getChunkSource() {
        if (chunkSource == null) setGenerator(null);
        return chunkSource;
    }

    @Override public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        var generator = getChunkSource().getGenerator();
        if (generator == null || biomeCell(pos) != null) return super.getBiome(pos);
        return generator.getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2, chunkSource.randomState().sampler());
    }

    /** A miner's crack stage on a block (-1: gone) goes to the other players within 32 blocks. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        for (ServerPlayer player : players())
            if (player.getId() != breakerId && pos.closerThan(player.blockPosition(), 32.0))
                player.connection.send(new net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket(breakerId, pos, progress));
    }

    /** Particles are only shown on clients: the stand-in sends none and reports how many players would see them. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                                                      double dx, double dy, double dz, double speed) {
        return players().size();
    }

    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureTemplateManager() {
        return getServer().getStructureManager();
    }

    private final net.minecraft.world.level.entity.PersistentEntitySectionManager<Entity> entityManager = new net.minecraft.world.level.entity.PersistentEntitySectionManager<>();

    /** A player enters this level. */
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { player.remove(reason); }

    public boolean areEntitiesLoaded(long chunkPos) { return entityManager.areEntitiesLoaded(chunkPos); }

    public boolean areEntitiesActuallyLoadedAndTicking(net.minecraft.world.level.ChunkPos pos) { return entityManager.isTicking(pos); }

    public boolean isPositionEntityTicking(BlockPos pos) { return entityManager.isTicking(new net.minecraft.world.level.ChunkPos(pos.getX() >> 4, pos.getZ() >> 4)); }

    public boolean isPositionTickingWithEntitiesLoaded(long chunkPos) { return entityManager.areEntitiesLoaded(chunkPos); }

    /** Sky brightness follows the day time at once in the stand-in. */
    public void updateSkyBrightness() {}

    private final net.minecraft.world.level.StructureManager structureManager = new net.minecraft.world.level.StructureManager();

    public net.minecraft.world.level.StructureManager structureManager() { return structureManager; }

    public net.minecraft.world.clock.ClockManager clockManager() { return new net.minecraft.world.clock.ClockManager(this); }

    /** The server's recipes. */
    public net.minecraft.world.item.crafting.RecipeManager recipeAccess() { return getServer().getRecipeManager(); }

    /** Whether fire may spread here (the doFireTick rule). */
    public boolean canSpreadFireAround(BlockPos pos) { return getGameRules().get(net.minecraft.world.level.gamerules.GameRules.DO_FIRE_TICK); }

    /** The level's entities by UUID. */
    public net.minecraft.world.level.entity.LevelEntityGetter<Entity> getEntities() {
        return new net.minecraft.world.level.entity.LevelEntityGetter<>() {
            @Override public Entity get(java.util.UUID id) { return getEntity(id); }
            @Override public Iterable<Entity> getAll() { return getAllEntities(); }
        };
    }

    public void setSpawnSettings(boolean spawnEnemies) { getChunkSource().setSpawnSettings(spawnEnemies); }

    /** The level closes when the server stops (its chunks live in memory here: nothing to release). */
    public void close() {}
}
