// Stand-in for Minecraft's MinecraftServer: the registries, the three vanilla dimensions, the player
// list and commands, and the tick (ServerTickEvent Pre/Post around the level and player ticks).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements CommandSource, java.util.concurrent.Executor {
    private final RegistryAccess.Frozen registryAccess = RegistryDataLoader.load();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private Commands commands;
    private int tickCount;
    private volatile boolean running = true;

    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    public MinecraftServer(long seed) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, -64, 384, seed));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, 0, 256, seed));
        levels.put(Level.END, new ServerLevel(this, Level.END, 0, 256, seed));
        overworld().setRespawnData(new LevelData.RespawnData(GlobalPos.of(Level.OVERWORLD, new BlockPos(0, 64, 0)), 0.0F, 0.0F));
        getLevel(Level.NETHER).setRespawnData(new LevelData.RespawnData(GlobalPos.of(Level.NETHER, new BlockPos(0, 64, 0)), 0.0F, 0.0F));
        getLevel(Level.END).setRespawnData(new LevelData.RespawnData(GlobalPos.of(Level.END, new BlockPos(100, 49, 0)), 0.0F, 0.0F));
        vanillaGenerator(overworld(), "plains", "overworld", net.minecraft.world.level.block.Blocks.STONE, net.minecraft.world.level.block.Blocks.WATER, 63);
        vanillaGenerator(getLevel(Level.NETHER), "nether_wastes", "nether", net.minecraft.world.level.block.Blocks.NETHERRACK, net.minecraft.world.level.block.Blocks.LAVA, 32);
        vanillaGenerator(getLevel(Level.END), "the_end", "end", net.minecraft.world.level.block.Blocks.END_STONE, net.minecraft.world.level.block.Blocks.AIR, 0);
        // The mods' dimensions (data/<ns>/dimension): a level each, with its type's height and its generator.
        for (var stem : registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.LEVEL_STEM).entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, stem.getKey().identifier());
            if (levels.containsKey(key)) continue;
            var type = stem.getValue().type().value();
            ServerLevel level = new ServerLevel(this, key, type.minY(), type.height(), seed);
            level.setGenerator(stem.getValue().generator());
            level.setRespawnData(new LevelData.RespawnData(GlobalPos.of(key, new BlockPos(0, 64, 0)), 0.0F, 0.0F));
            levels.put(key, level);
        }
    }

    /** A vanilla dimension's generator: its noise settings and one biome (the stand-in builds no terrain). */
    private static void vanillaGenerator(ServerLevel level, String biome, String settings,
                                         net.minecraft.world.level.block.Block block, net.minecraft.world.level.block.Block fluid, int seaLevel) {
        // The vanilla biome of the server's biome registry, so its data-pack tags are bound to it.
        var biomeHolder = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME)
                .get(net.minecraft.resources.Identifier.withDefaultNamespace(biome)).orElseThrow();
        var settingsHolder = new net.minecraft.core.Holder.Reference<>(ResourceKey.create(net.minecraft.core.registries.Registries.NOISE_SETTINGS,
                net.minecraft.resources.Identifier.withDefaultNamespace(settings)),
                new net.minecraft.world.level.levelgen.NoiseGeneratorSettings(block.defaultBlockState(), fluid.defaultBlockState(), seaLevel));
        level.setGenerator(new net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator(new net.minecraft.world.level.biome.FixedBiomeSource(biomeHolder), settingsHolder));
    }

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    /** The thread that made the server runs it. */
    private final Thread serverThread = Thread.currentThread();

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Writes every level's saved data to the world folder; true when all were written. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        for (ServerLevel level : getAllLevels()) level.getDataStorage().saveAndJoin();
        return true;
    }

    /** Reloads with the given packs selected (the classpath pack is the only one here); done once the reload has run. */
    public java.util.concurrent.CompletableFuture<Void> reloadResources(java.util.Collection<String> selectedIds) {
        try {
            reloadResources();
            net.minecraftforge.event.OnDatapackSyncEvent.BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(playerList, null));
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return java.util.concurrent.CompletableFuture.failedFuture(e);
        }
    }

    private final java.util.Queue<Runnable> pendingTasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** Runs the task on the server thread before the next tick. */
    @Override public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    private void runPendingTasks() {
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
    }

    /** The world folder: the standin.world property, or a fresh temporary folder for this server. */
    private final java.nio.file.Path worldPath = createWorldPath();

    private static java.nio.file.Path createWorldPath() {
        try {
            String configured = System.getProperty("standin.world");
            return configured != null ? java.nio.file.Files.createDirectories(java.nio.file.Path.of(configured))
                    : java.nio.file.Files.createTempDirectory("standin-world");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The open access to the world folder (as the real server holds one from its start). */
    private final net.minecraft.world.level.storage.LevelStorageSource.LevelStorageAccess storageSource = openStorage(worldPath);

    private static net.minecraft.world.level.storage.LevelStorageSource.LevelStorageAccess openStorage(java.nio.file.Path world) {
        try {
            return net.minecraft.world.level.storage.LevelStorageSource.createDefault(world.toAbsolutePath().getParent()).createAccess(world.getFileName().toString());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public java.nio.file.Path getWorldPath(net.minecraft.world.level.storage.LevelResource resource) {
        return worldPath.resolve(resource.id()).normalize();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** The world clocks (kept by the overworld, the day time of every level here). */
    public net.minecraft.world.clock.ClockManager clockManager() { return overworld().clockManager(); }

    private final net.minecraft.server.ServerTickRateManager tickRateManager = new net.minecraft.server.ServerTickRateManager();
    public net.minecraft.server.ServerTickRateManager tickRateManager() { return tickRateManager; }

    /** Server-wide saved data lives with the overworld's. */
    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() { return overworld().getDataStorage(); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    public PlayerList getPlayerList() { return playerList; }

    /** The stand-in server is a dedicated one; IntegratedServer says otherwise. */
    public boolean isDedicatedServer() { return true; }

    /** Whether this is a single player's own server. */
    public boolean isSingleplayer() { return !isDedicatedServer(); }

    /** The address the server listens on (the stand-in only accepts local players). */
    public String getLocalIp() { return "127.0.0.1"; }

    public Commands getCommands() { return commands; }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return recipeManager; }

    public int getTickCount() { return tickCount; }

    public boolean isRunning() { return running; }

    /** Asks the server to stop; the host's loop then shuts it down. */
    public void halt(boolean waitForShutdown) { running = false; }

    /** (Re)loads the server's data: AddReloadListenerEvent, then a fresh command tree (RegisterCommandsEvent). */
    public void reloadResources() {
        net.minecraft.tags.TagLoader.loadAll(getResourceManager());
        net.minecraft.tags.TagLoader.load(getResourceManager(), (net.minecraft.core.MappedRegistry<?>) registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE));
        net.minecraft.tags.TagLoader.load(getResourceManager(), (net.minecraft.core.MappedRegistry<?>) registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.BIOME));
        advancements.load(getResourceManager());
        recipeManager.loadFrom(getResourceManager(), registryAccess);
        lootModifiers.load(getResourceManager(), registryAccess);
        AddReloadListenerEvent.BUS.post(new AddReloadListenerEvent());
        commands = new Commands();
    }

    public void tickServer(BooleanSupplier haveTime) {
        runPendingTasks();
        tickCount++;
        TickEvent.ServerTickEvent.Pre.BUS.post(new TickEvent.ServerTickEvent.Pre(haveTime, this));
        for (ServerLevel level : levels.values()) {
            TickEvent.LevelTickEvent.Pre.BUS.post(new TickEvent.LevelTickEvent.Pre(haveTime, level));
            level.tick(haveTime);
            TickEvent.LevelTickEvent.Post.BUS.post(new TickEvent.LevelTickEvent.Post(haveTime, level));
        }
        for (ServerPlayer player : playerList.getPlayers()) {
            // The chunk a player stands in is loaded (generated when new), as the game loads the chunks around players.
            player.level().getChunk(player.blockPosition());
            player.doTick();
        }
        TickEvent.ServerTickEvent.Post.BUS.post(new TickEvent.ServerTickEvent.Post(haveTime, this));
    }

    /** The console's command source: all permissions, feedback printed. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.atBottomCenterOf(level.getRespawnData().pos()), level, PermissionLevel.OWNERS,
                "Server", Component.literal("Server"), this, null);
    }

    @Override public void sendSystemMessage(Component message) { System.out.println(message.getString()); }

    @Override public boolean acceptsSuccess() { return true; }

    @Override public boolean acceptsFailure() { return true; }

    @Override public boolean shouldInformAdmins() { return false; }

    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureTemplates =
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager(getWorldPath(net.minecraft.world.level.storage.LevelResource.GENERATED_DIR));

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() { return structureTemplates; }

    /** The world's generation settings (its seed). */
    public net.minecraft.world.level.levelgen.WorldGenSettings getWorldGenSettings() {
        return new net.minecraft.world.level.levelgen.WorldGenSettings(new net.minecraft.world.level.levelgen.WorldOptions(overworld().getSeed()));
    }

    private final net.minecraft.server.packs.resources.ResourceManager serverResources =
            new net.minecraft.server.packs.resources.ClasspathResourceManager(net.minecraft.server.packs.PackType.SERVER_DATA);
    private final net.minecraft.server.packs.repository.PackRepository packRepository = new net.minecraft.server.packs.repository.PackRepository();

    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() { return serverResources; }

    public net.minecraft.server.packs.repository.PackRepository getPackRepository() { return packRepository; }

    private final net.minecraftforge.common.loot.LootModifierManager lootModifiers = new net.minecraftforge.common.loot.LootModifierManager();

    /** Forge's global loot modifiers, loaded with the server's data. */
    public net.minecraftforge.common.loot.LootModifierManager getLootModifierManager() { return lootModifiers; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return new ReloadableServerRegistries.Holder(registryAccess()); }

    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureTemplateManager() { return getStructureManager(); }

    /** Runs until the condition holds (the stand-in has no queued work to run meanwhile). */
    public void managedBlock(java.util.function.BooleanSupplier condition) {
        while (!condition.getAsBoolean()) Thread.onSpinWait();
    }

    private final net.minecraft.world.level.storage.WorldData worldData = new net.minecraft.world.level.storage.WorldData();

    public net.minecraft.world.level.storage.WorldData getWorldData() { return worldData; }

    /** The level players respawn in when they have no spawn point of their own. */
    public ServerLevel findRespawnDimension() { return overworld(); }

    /** The data fixer (none is needed: saves here are always current). */
    public com.mojang.datafixers.DataFixer getFixerUpper() { return null; }
}
