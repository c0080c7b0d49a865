// Part of the stand-in host: the mixin service through which sponge-mixin sees this host (classes, bytes, resources, logging, properties).
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinHostService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IClassTracker, IMixinAuditTrail {
    /** The loader the game classes are defined in; set by MixinLaunch before the bootstrap. */
    static GameClassLoader loader;
    private final IContainerHandle container = new ContainerHandleVirtual("standin");

    @Override public String getName() { return "Stand-in host"; }
    @Override public boolean isValid() { return true; }
    @Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_25; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return this; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return container; }

    /** Mixin configs are read through here: the host's checked view first, then the game's resources. */
    @Override public InputStream getResourceAsStream(String name) {
        InputStream checked = MixinLaunch.checkedConfig(name);
        return checked != null ? checked : loader.getResourceAsStream(name);
    }

    IMixinTransformer createTransformer() {
        return getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    @Override protected ILogger createLogger(String name) {
        return new LoggerAdapterAbstract(name) {
            @Override public String getType() { return "stand-in host"; }
            @Override public void catching(Level level, Throwable t) { log(level, t.toString(), t); }
            @Override public void log(Level level, String message, Object... params) {
                // Mixin's Level runs FATAL, ERROR, WARN, INFO, DEBUG, TRACE, so INFO, DEBUG and
                // TRACE messages are dropped here rather than being handed to a logging backend.
                if (level.ordinal() > Level.WARN.ordinal()) return;
                FormattedMessage formatted = new FormattedMessage(message, params);
                MixinLaunch.log(level, formatted.getMessage(), formatted.getThrowable());
            }
            @Override public void log(Level level, String message, Throwable t) {
                if (level.ordinal() <= Level.WARN.ordinal()) MixinLaunch.log(level, message, t);
            }
            @Override public <T extends Throwable> T throwing(T t) { return t; }
        };
    }

    // ---- IClassProvider: classes come from the game loader; agents from the launcher's loader.
    @Override public URL[] getClassPath() { return loader.getURLs(); }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return loader.loadClass(name); }
    @Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, loader); }
    @Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, MixinHostService.class.getClassLoader());
    }

    // ---- IClassBytecodeProvider: the untransformed bytes of a game, library or JDK class.
    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }
    /**
     * The interface's runTransformers flag asks for transformed bytes. This stub ignores the flag
     * and always parses the untransformed bytes from classBytes, passing only the reader flags
     * through.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        byte[] bytes = loader.classBytes(name.replace('/', '.'));
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, flags);
        return node;
    }

    // ---- IClassTracker
    @Override public void registerInvalidClass(String name) { loader.invalid.add(name); }
    @Override public boolean isClassLoaded(String name) { return loader.isLoaded(name); }
    @Override public String getClassRestrictions(String name) { return ""; }

    // ---- IMixinAuditTrail: counts each mixin applied to a target.
    @Override public void onApply(String className, String mixinName) { MixinLaunch.applied(className, mixinName); }
    @Override public void onPostProcess(String className) {}
    @Override public void onGenerate(String className, String generatorName) {}

    /** The bootstrap service named by mixin.bootstrapService: nothing to prepare. */
    public static final class Bootstrap implements IMixinServiceBootstrap {
        @Override public String getName() { return "Stand-in host"; }
        @Override public String getServiceClassName() { return MixinHostService.class.getName(); }
        @Override public void bootstrap() {}
    }

    /** Mixin's global properties (the blackboard), kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}
        private final Map<String, Object> values = new HashMap<>();

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }
        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) values.getOrDefault(((Key) key).name(), defaultValue); }
        @Override public String getPropertyString(IPropertyKey key, String defaultValue) { Object v = values.get(((Key) key).name()); return v != null ? v.toString() : defaultValue; }
    }
}
