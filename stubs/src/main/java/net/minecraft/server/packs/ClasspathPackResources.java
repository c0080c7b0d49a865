// Stand-in pack: the files the running program has on its classpath (the pack's own assets and data).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Unlike Minecraft's pack types, which each read one source, this pack reads whatever the class
 * loader finds, merging every jar or folder on the classpath that has an assets or data directory
 * into one pack.
 */
public final class ClasspathPackResources implements PackResources {
    public static final ClasspathPackResources INSTANCE = new ClasspathPackResources();

    private ClasspathPackResources() {}

    @Override public String packId() { return "classpath"; }

    private static ClassLoader loader() { return ClasspathPackResources.class.getClassLoader(); }

    /** The classpath roots holding the type's directory. */
    private static List<Path> roots(PackType type) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader().getResources(type.getDirectory()))) {
                if (url.getProtocol().equals("file")) {
                    roots.add(Path.of(url.toURI()));
                } else if (url.getProtocol().equals("jar")) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(url.toURI(), Map.of());
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(url.toURI());
                    }
                    roots.add(fs.getPath(type.getDirectory()));
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    @Override public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        for (Path root : roots(type)) {
            try (Stream<Path> children = Files.list(root)) {
                children.filter(Files::isDirectory).forEach(dir -> namespaces.add(dir.getFileName().toString().replace("/", "")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return namespaces;
    }

    @Override public IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        String path = type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath();
        return loader().getResource(path) == null ? null : () -> loader().getResourceAsStream(path);
    }

    /** Ids of the files under data|assets/<namespace>/<directory>/. */
    public List<Identifier> list(PackType type, String directory) {
        List<Identifier> ids = new ArrayList<>();
        for (Path root : roots(type)) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path dir = namespace.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        String ns = namespace.getFileName().toString().replace("/", "");
                        files.filter(Files::isRegularFile).forEach(file ->
                                ids.add(Identifier.fromNamespaceAndPath(ns, namespace.relativize(file).toString().replace('\\', '/'))));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return ids;
    }
}
