// Part of the stand-in host: the game's class loader; stand-in, pack and test classes pass through the mixin transformer, libraries come from its parent.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends URLClassLoader {
    static { registerAsParallelCapable(); }

    final Set<String> invalid = ConcurrentHashMap.newKeySet();
    IMixinTransformer transformer;

    GameClassLoader(URL[] roots, ClassLoader parent) {
        super("standin-game", roots, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                // The default ClassLoader order asks the parent first, but this loader defines a
                // class from its own roots even when the parent could load it. Classes in
                // standin.launch always go to the parent.
                URL url = name.startsWith("standin.launch.") ? null : findResource(name.replace('.', '/') + ".class");
                if (url != null) type = define(name, url);
                else if (name.startsWith("org.spongepowered.asm.synthetic.") && transformer != null) type = generate(name);
                else return getParent().loadClass(name);
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        if (invalid.contains(name)) throw new ClassNotFoundException(name + " was marked invalid by mixin");
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length, domain(url));
    }

    private Class<?> generate(String name) throws ClassNotFoundException {
        byte[] bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private ProtectionDomain domain(URL classUrl) {
        String path = classUrl.toString();
        URL root = null;
        for (URL candidate : getURLs()) {
            String prefix = candidate.toString();
            if (path.startsWith(prefix) || path.startsWith("jar:" + prefix)) root = candidate;
        }
        return new ProtectionDomain(new CodeSource(root, (Certificate[]) null), null, this, null);
    }

    /** Resources come from the parent, which holds the same roots; listing them here too would double them. */
    @Override
    public java.util.Enumeration<URL> findResources(String name) {
        // URLClassLoader would list the matching resources under its own URLs here. This override
        // lists none, so getResources returns only the parent's entries.
        return java.util.Collections.emptyEnumeration();
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    /** The untransformed bytes of a class: the game's own first, then the libraries' and the JDK's; null if none. */
    byte[] classBytes(String name) {
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        if (url == null) url = getParent().getResource(path);
        if (url == null) url = ClassLoader.getSystemResource(path);
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the game roots hold this class (a stand-in, pack or test class). */
    boolean owns(String name) {
        return findResource(name.replace('.', '/') + ".class") != null;
    }
}
