// Part of the stand-in host: finds @Mod and @Mod.EventBusSubscriber classes in the classpath roots
// that hold a META-INF/mods.toml, by reading class files with ASM (no class is initialised).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class ModScanner {
    static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    /** A mod class: its id, class name and the root (jar or folder) it was found in. */
    record ModClass(String modId, String className, Path root) {}

    /** A subscriber class: its mod id, class name and the dists it is for (empty = both). */
    record Subscriber(String modId, String className, List<String> dists) {}

    final Map<String, ModClass> mods = new LinkedHashMap<>();
    final List<Subscriber> subscribers = new ArrayList<>();
    final List<Path> roots = new ArrayList<>();

    void scanClasspath() {
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path path = Path.of(entry).toAbsolutePath();
            if (Files.isDirectory(path)) {
                if (Files.exists(path.resolve("META-INF/mods.toml"))) scanRoot(path, path);
            } else if (Files.isRegularFile(path) && entry.endsWith(".jar")) {
                try {
                    FileSystem fs = FileSystems.newFileSystem(path);
                    Path root = fs.getPath("/");
                    if (Files.exists(root.resolve("META-INF/mods.toml"))) scanRoot(path, root);
                    else fs.close();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    private void scanRoot(Path file, Path root) {
        roots.add(root);
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path classFile : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(classFile)) {
                    read(file, new ClassReader(in));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void read(Path file, ClassReader reader) {
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override public void visit(String name, Object value) {
                            if ("value".equals(name)) mods.putIfAbsent((String) value, new ModClass((String) value, className, file));
                        }
                    };
                }
                if (SUBSCRIBER.equals(descriptor)) {
                    // Annotation defaults are not written into the class that uses the annotation,
                    // so a subscriber that names no modid keeps the empty id here and one that
                    // names no dists keeps an empty list. Only the modid and value attributes are
                    // read; any other attribute on the annotation is not recorded.
                    String[] modId = {""};
                    List<String> dists = new ArrayList<>();
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override public void visit(String name, Object value) {
                            if ("modid".equals(name)) modId[0] = (String) value;
                        }

                        @Override public AnnotationVisitor visitArray(String name) {
                            if (!"value".equals(name)) return null;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visitEnum(String n, String d, String value) { dists.add(value); }
                            };
                        }

                        @Override public void visitEnum(String name, String d, String value) {
                            if ("value".equals(name)) dists.add(value);
                        }

                        @Override public void visitEnd() {
                            subscribers.add(new Subscriber(modId[0], className, dists));
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
