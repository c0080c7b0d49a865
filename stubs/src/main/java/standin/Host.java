// The stand-in host: plays the part of Minecraft with Forge for this pack. It finds the @Mod
// classes, constructs them with their contexts, binds @Mod.EventBusSubscriber methods for the
// running dist, posts RegisterEvent per registry in vanilla order, loads configs and posts the
// setup events. Server start, ticking and the console live in the server half of this class.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

public final class Host {
    /** Registries in the order vanilla fills them; others follow, creative tabs come last. */
    static final List<String> REGISTRY_ORDER = List.of(
            "forge:fluid_type", "minecraft:sound_event", "minecraft:fluid", "minecraft:mob_effect",
            "minecraft:block", "minecraft:entity_type", "minecraft:item", "minecraft:potion",
            "minecraft:particle_type", "minecraft:block_entity_type", "minecraft:menu",
            "minecraft:recipe_type", "minecraft:recipe_serializer", "minecraft:data_component_type",
            "minecraft:attribute", "minecraft:worldgen/feature", "minecraft:worldgen/structure_type",
            "minecraft:worldgen/structure_piece", "minecraft:worldgen/structure_placement",
            "minecraft:worldgen/chunk_generator", "minecraft:worldgen/biome_source",
            "minecraft:loot_condition_type", "minecraft:loot_function_type", "minecraft:ticket_type",
            "minecraft:game_rule");
    static final String CREATIVE_TABS = "minecraft:creative_mode_tab";

    private static Host current;

    final Dist dist;
    final Map<String, Object> mods = new LinkedHashMap<>();
    final Map<String, BusGroup> groups = new LinkedHashMap<>();
    final Map<String, FMLJavaModLoadingContext> contexts = new LinkedHashMap<>();
    final Map<String, Integer> registered = new LinkedHashMap<>();
    final ModScanner scanner = new ModScanner();

    private Host(Dist dist) {
        this.dist = dist;
    }

    /** The host that booted last in this process. */
    public static Host current() {
        return current;
    }

    public Dist dist() {
        return dist;
    }

    public Map<String, Object> mods() {
        return mods;
    }

    /** The loading context a mod was built with (its configs and extension points). */
    public FMLJavaModLoadingContext context(String modId) {
        return contexts.get(modId);
    }

    public BusGroup group(String modId) {
        return groups.get(modId);
    }

    /** Entries each mod registered, by mod id. */
    public Map<String, Integer> registeredCounts() {
        return registered;
    }

    /** Finds, constructs and sets up every mod: the loading half of the host's start. */
    public static Host boot(Dist dist) {
        FMLEnvironment.dist = dist;
        net.minecraft.server.Bootstrap.bootStrap();
        Host host = new Host(dist);
        current = host;
        host.scanner.scanClasspath();
        host.construct();
        host.bindSubscribers();
        host.register();
        ConfigTracker.loadConfigs(ModConfig.Type.STARTUP);
        ConfigTracker.loadConfigs(ModConfig.Type.COMMON);
        if (dist.isClient()) ConfigTracker.loadConfigs(ModConfig.Type.CLIENT);
        host.postEach(FMLCommonSetupEvent::getBus, FMLCommonSetupEvent::new);
        if (dist.isClient()) host.postEach(FMLClientSetupEvent::getBus, FMLClientSetupEvent::new);
        HostEvents.afterSetup(host);
        host.postEach(FMLLoadCompleteEvent::getBus, FMLLoadCompleteEvent::new);
        return host;
    }

    /** Mod ids in the order the mods.toml files list them; mods found but not listed come after. */
    private List<String> order() {
        Set<String> ids = new LinkedHashSet<>();
        for (Path root : scanner.roots) {
            Path toml = root.resolve("META-INF/mods.toml");
            try (Reader reader = Files.newBufferedReader(toml)) {
                Config config = TomlFormat.instance().createParser().parse(reader);
                List<Config> listed = config.get("mods");
                if (listed != null) for (Config mod : listed) ids.add(mod.get("modId"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        ids.retainAll(scanner.mods.keySet());
        ids.addAll(scanner.mods.keySet());
        return new ArrayList<>(ids);
    }

    private void construct() {
        List<String> ids = order();
        for (String id : ids) ModList.add(id, scanner.mods.get(id).root());
        for (String id : ids) {
            BusGroup group = BusGroup.create(id);
            groups.put(id, group);
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(id, group);
            contexts.put(id, context);
            FMLJavaModLoadingContext.setCurrent(context);
            try {
                Class<?> type = Class.forName(scanner.mods.get(id).className(), false, Host.class.getClassLoader());
                Object instance;
                Constructor<?> withContext = find(type);
                if (withContext != null) {
                    withContext.setAccessible(true);
                    instance = withContext.newInstance(context);
                } else {
                    Constructor<?> plain = type.getDeclaredConstructor();
                    plain.setAccessible(true);
                    instance = plain.newInstance();
                }
                mods.put(id, instance);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + id + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mod " + id + " cannot be constructed", e);
            } finally {
                FMLJavaModLoadingContext.setCurrent(null);
            }
        }
    }

    private static Constructor<?> find(Class<?> type) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (params.length == 1 && params[0] == FMLJavaModLoadingContext.class) return constructor;
        }
        return null;
    }

    /** Binds static one-argument @SubscribeEvent methods by their parameter type (bus= is ignored). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindSubscribers() {
        for (ModScanner.Subscriber subscriber : scanner.subscribers) {
            if (!subscriber.dists().isEmpty() && !subscriber.dists().contains(dist.name())) continue;
            BusGroup group = groups.get(subscriber.modId());
            try {
                Class<?> type = Class.forName(subscriber.className(), false, Host.class.getClassLoader());
                for (Method method : type.getDeclaredMethods()) {
                    SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                    if (annotation == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
                    method.setAccessible(true);
                    Class<?> eventType = method.getParameterTypes()[0];
                    Object bus = busFor(eventType, group);
                    if (method.getReturnType() == boolean.class && bus instanceof CancellableEventBus cancellable) {
                        cancellable.addListener(annotation.priority(), (Predicate) event -> (Boolean) invoke(method, event));
                    } else if (annotation.alwaysCancelling() && bus instanceof CancellableEventBus cancellable) {
                        cancellable.addListener(annotation.priority(), true, (Consumer) event -> invoke(method, event));
                    } else {
                        ((EventBus) bus).addListener(annotation.priority(), (Consumer) event -> invoke(method, event));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot bind subscriber " + subscriber.className(), e);
            }
        }
    }

    /** The bus of an event type: its getBus(BusGroup) for the mod's group, else its static BUS. */
    static Object busFor(Class<?> eventType, BusGroup group) throws ReflectiveOperationException {
        if (group != null) {
            try {
                return eventType.getMethod("getBus", BusGroup.class).invoke(null, group);
            } catch (NoSuchMethodException ignored) {
                // falls back to the static bus
            }
        }
        return eventType.getField("BUS").get(null);
    }

    private static Object invoke(Method method, Object event) {
        try {
            return method.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts RegisterEvent for every registry key on every mod's group, in vanilla order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void register() {
        Set<String> keys = new LinkedHashSet<>(REGISTRY_ORDER);
        for (MappedRegistry<?> registry : BuiltInRegistries.all()) keys.add(registry.key().identifier().toString());
        keys.remove(CREATIVE_TABS);
        keys.add(CREATIVE_TABS);
        for (String id : groups.keySet()) registered.put(id, 0);
        for (String key : keys) {
            ResourceKey<? extends Registry<?>> registryKey = ResourceKey.createRegistryKey(Identifier.parse(key));
            for (Map.Entry<String, BusGroup> entry : groups.entrySet()) {
                RegisterEvent event = new RegisterEvent(registryKey);
                RegisterEvent.getBus(entry.getValue()).post(event);
                registered.merge(entry.getKey(), event.registered(), Integer::sum);
            }
        }
    }

    private <E extends ParallelDispatchEvent> void postEach(java.util.function.Function<BusGroup, EventBus<E>> bus,
                                                             java.util.function.Supplier<E> factory) {
        for (BusGroup group : groups.values()) {
            E event = factory.get();
            bus.apply(group).post(event);
            event.runEnqueuedWork();
        }
    }

    // ---- The server half: start, tick, players, commands, console and stop.

    private MinecraftServer server;

    /** The running server, or null before startServer and after stopServer. */
    public MinecraftServer server() {
        return server;
    }

    /**
     * Starts the server with its levels: data reload (AddReloadListenerEvent, RegisterCommandsEvent),
     * SERVER configs, the biome modifiers, ServerAboutToStartEvent, ServerStartedEvent.
     */
    public MinecraftServer startServer() {
        long seed = Long.getLong("standin.seed", 0L);
        server = dist.isClient() ? new net.minecraft.client.server.IntegratedServer(seed) : new MinecraftServer(seed);
        if (dist.isClient()) net.minecraft.client.Minecraft.getInstance().setSingleplayerServer((net.minecraft.client.server.IntegratedServer) server);
        server.reloadResources();
        ConfigTracker.loadConfigs(ModConfig.Type.SERVER);
        // Forge's biome modifiers change every biome, then the server is about to start.
        var modifiers = server.registryAccess().lookupOrThrow(net.minecraftforge.registries.ForgeRegistries.Keys.BIOME_MODIFIERS).stream().toList();
        server.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BIOME).listElements()
                .forEach(biome -> net.minecraftforge.common.world.ModifiableBiomeInfo.applyBiomeModifiers(biome, modifiers));
        ServerAboutToStartEvent.BUS.post(new ServerAboutToStartEvent(server));
        ServerStartedEvent.BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** One server tick: ServerTickEvent.Pre, the levels and their entities, the players, ServerTickEvent.Post. */
    public void tick() {
        server.tickServer(() -> true);
        if (dist.isClient()) ClientHost.tick();
    }

    /** A player joins: a ServerPlayer at the overworld spawn, logged in (PlayerLoggedInEvent). */
    public ServerPlayer join(String name) {
        return join(name, new net.minecraft.network.Connection(), null);
    }

    /** A player joins whose client announces these mod channels (name to protocol version). */
    public ServerPlayer join(String name, Map<Identifier, Integer> clientChannels) {
        return join(name, new net.minecraft.network.Connection(), clientChannels);
    }

    /**
     * A player joins on a connection; when its client announces mod channels (null: none, a
     * player without a client), Forge's login handshake checks them first, and a refused
     * player's connection is closed before it joins.
     */
    public ServerPlayer join(String name, net.minecraft.network.Connection connection, Map<Identifier, Integer> clientChannels) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile(name), ClientInformation.createDefault());
        if (clientChannels != null) {
            new net.minecraft.server.network.ServerGamePacketListenerImpl(server, connection, player, null);
            new net.minecraftforge.network.ForgePacketHandler().handleChannelVersions(new net.minecraftforge.network.packets.ChannelVersions(clientChannels),
                    new net.minecraftforge.event.network.CustomPayloadEvent.Context(player));
            if (!player.connection.getConnection().isConnected()) return player;
        }
        server.getPlayerList().placeNewPlayer(connection, player, null);
        return player;
    }

    /** The offline profile of a player name. */
    static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** The player logs out (PlayerLoggedOutEvent) and leaves its level. */
    public void leave(ServerPlayer player) {
        server.getPlayerList().remove(player);
    }

    /** Runs a command line as the server console; returns the command's result (0 on failure). */
    public int command(String line) {
        return server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    /** Runs a command line as the player. */
    public int command(ServerPlayer player, String line) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** Stops the server: ServerStoppingEvent, every player logs out, ServerStoppedEvent. */
    public void stopServer() {
        if (server == null) return;
        server.halt(false);
        ServerStoppingEvent.BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) leave(player);
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) level.close();
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(server));
        if (dist.isClient()) net.minecraft.client.Minecraft.getInstance().setSingleplayerServer(null);
        server = null;
    }

    /**
     * The console: ticks 20 times a second and runs each line read from the input as a console
     * command (in a client start, key and click lines go to the client), until the server is asked
     * to stop (the stop command).
     */
    public void runConsole(InputStream input) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        while (server.isRunning()) {
            long next = System.nanoTime() + 50_000_000L;
            tick();
            for (String line; server.isRunning() && (line = lines.poll()) != null; ) {
                if (!line.isBlank() && !(dist.isClient() && ClientHost.input(line.trim()))) command(line.trim());
            }
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    /** Starts the pack: java standin.Host [--client]. The mods start inside the game class loader, where the mixins apply. */
    public static void main(String[] args) throws Throwable {
        if (!standin.launch.MixinLaunch.inGame(Host.class)) {
            standin.launch.MixinLaunch.relaunch(Host.class.getName(), args, List.of(args).contains("--client"));
            return;
        }
        Dist dist = List.of(args).contains("--client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Host host = boot(dist);
        host.registeredCounts().forEach((id, count) -> System.out.println("[host] built mod " + id + ": " + count + " entries registered"));
        if (dist.isClient()) System.out.println("[host] client: " + HostEvents.clientSummary());
        host.startServer();
        if (dist.isClient()) net.minecraft.client.Minecraft.getInstance().gui.chatListener().console = true;
        if (dist.isClient()) ClientHost.join(host, "Player");
        System.out.println("[host] server started; type a command, \"help\" lists them, \"stop\" ends the server");
        if (dist.isClient()) System.out.println("[host] client input: \"key <code> down|up\", \"click <x> <y> <button> [<modifiers>]\", \"/<command>\" as the player");
        host.runConsole(System.in);
        host.stopServer();
        System.out.println("[host] server stopped");
    }
}
