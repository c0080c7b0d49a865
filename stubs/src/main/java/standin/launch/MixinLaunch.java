// Part of the stand-in host: the launch that applies the mods' mixin configs (listed in META-INF/mods.toml) through sponge-mixin and MixinExtras.
package standin.launch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class MixinLaunch {
    private static GameClassLoader loader;
    private static final Map<String, byte[]> configs = new LinkedHashMap<>();
    private static final Set<String> applied = ConcurrentHashMap.newKeySet();
    private static final List<String> failed = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final List<String> skipped = new ArrayList<>();
    private static final List<String> notBuilt = new ArrayList<>();
    private static int listed, built;

    private MixinLaunch() {}

    /** Whether the class was loaded by the game loader (so its mixins apply). */
    public static boolean inGame(Class<?> type) {
        return type.getClassLoader() instanceof GameClassLoader;
    }

    /** The game class loader, made once per process: the mixins of every listed config apply in it. */
    public static synchronized ClassLoader loader(boolean client, List<Path> extraRoots) {
        if (loader != null) return loader;
        List<URL> roots = new ArrayList<>();
        List<Path> modRoots = new ArrayList<>();
        try {
            roots.add(MixinLaunch.class.getProtectionDomain().getCodeSource().getLocation());
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                Path path = Path.of(entry).toAbsolutePath();
                Path root = modRoot(path);
                if (root != null) {
                    modRoots.add(root);
                    roots.add(path.toUri().toURL());
                }
            }
            for (Path extra : extraRoots) roots.add(extra.toUri().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        GameClassLoader game = new GameClassLoader(roots.stream().distinct().toArray(URL[]::new), MixinLaunch.class.getClassLoader());
        MixinHostService.loader = game;
        System.setProperty("mixin.service", MixinHostService.class.getName());
        System.setProperty("mixin.bootstrapService", MixinHostService.Bootstrap.class.getName());
        // The host's loader setting: an injector whose target member is missing is reported at start, not fatal.
        if (System.getProperty("mixin.ignoreRequired") == null) System.setProperty("mixin.ignoreRequired", "true");
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        game.transformer = ((MixinHostService) org.spongepowered.asm.service.MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        Mixins.registerErrorHandlerClass(Report.class.getName());
        MixinCheck check = new MixinCheck(game);
        for (Path root : modRoots) for (String name : configNames(root)) checkConfig(root, name, check, client);
        for (String name : configs.keySet()) Mixins.addConfiguration(name);
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        loader = game;
        for (String target : new LinkedHashSet<>(check.targets)) {
            try {
                Class.forName(target, false, game);
            } catch (Throwable e) {
                failed.add("target " + target + " did not load: " + e);
            }
        }
        System.out.println("[host] mixins: " + applied.size() + " applied of " + built + " built (" + listed + " listed in "
                + configs.size() + " configs); " + skipped.size() + " skipped, " + failed.size() + " failed, "
                + (listed - built) + " not built yet");
        for (String line : skipped) System.out.println("[host]   skipped " + line);
        for (String line : failed) System.out.println("[host]   failed " + line);
        for (String line : notBuilt) System.out.println("[host]   not built yet: " + line);
        return game;
    }

    /** Starts the main class inside the game loader with the arguments; returns when its main returns. */
    public static void relaunch(String mainClass, String[] args, boolean client) throws Throwable {
        ClassLoader game = loader(client, List.of());
        Thread.currentThread().setContextClassLoader(game);
        Method main = Class.forName(mainClass, true, game).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The root of a classpath entry that holds a META-INF/mods.toml (a folder, or a jar opened as a file system), else null. */
    private static Path modRoot(Path path) {
        try {
            if (Files.isDirectory(path)) return Files.exists(path.resolve("META-INF/mods.toml")) ? path : null;
            if (!Files.isRegularFile(path) || !path.toString().endsWith(".jar")) return null;
            try (java.util.zip.ZipFile jar = new java.util.zip.ZipFile(path.toFile())) {
                if (jar.getEntry("META-INF/mods.toml") == null) return null;
            }
            return FileSystems.newFileSystem(path).getPath("/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The mixin configs a mods.toml lists, as Forge reads them: [[mixins]] config = "name". */
    private static List<String> configNames(Path root) {
        List<String> names = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/mods.toml"))) {
            Config toml = TomlFormat.instance().createParser().parse(reader);
            List<Config> mixins = toml.get("mixins");
            if (mixins != null) for (Config mixin : mixins) names.add(mixin.get("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    /** Keeps the config with the mixins that can apply here; the others are reported as skipped. */
    private static void checkConfig(Path root, String name, MixinCheck check, boolean client) {
        Path file = root.resolve(name);
        if (!Files.exists(file)) {
            skipped.add("config " + name + ": not found");
            return;
        }
        JsonObject config;
        try {
            config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String pkg = config.get("package").getAsString();
        int notBuilt = 0;
        for (String section : List.of("mixins", "client", "server")) {
            if (!config.has(section)) continue;
            // Sections for the other side are neither checked nor counted and are left unchanged
            // in the config. Mixin itself applies the client section only on the client side and
            // the server section only on the server side.
            if (section.equals("client") != client && !section.equals("mixins")) continue;
            JsonArray kept = new JsonArray();
            for (JsonElement element : config.getAsJsonArray(section)) {
                String mixin = pkg + "." + element.getAsString();
                String problem = check.problem(mixin);
                listed++;
                if (problem == null) kept.add(element);
                else if (problem.equals("not built")) notBuilt++;
                else skipped.add(mixin + ": " + problem);
                if (!"not built".equals(problem)) built++;
            }
            config.add(section, kept);
        }
        if (notBuilt > 0) MixinLaunch.notBuilt.add(notBuilt + " mixins of " + name);
        configs.put(name, config.toString().getBytes(StandardCharsets.UTF_8));
    }

    static InputStream checkedConfig(String name) {
        byte[] bytes = configs.get(name);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    static void applied(String target, String mixin) {
        applied.add(mixin);
    }

    static void log(Level level, String message, Throwable t) {
        System.out.println("[mixin] " + level + " " + message + (t != null ? ": " + t : ""));
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Mixin's error handler: a mixin that fails to apply is reported and left out, not fatal. */
    public static final class Report implements IMixinErrorHandler {
        @Override public ErrorAction onPrepareError(IMixinConfig config, Throwable t, IMixinInfo mixin, ErrorAction action) {
            failed.add((mixin != null ? mixin.getClassName() : config.getName()) + ": " + t.getMessage());
            return ErrorAction.WARN;
        }

        @Override public ErrorAction onApplyError(String target, Throwable t, IMixinInfo mixin, ErrorAction action) {
            failed.add(mixin.getClassName() + " on " + target + ": " + t.getMessage());
            applied.remove(mixin.toString());
            return ErrorAction.WARN;
        }
    }
}
