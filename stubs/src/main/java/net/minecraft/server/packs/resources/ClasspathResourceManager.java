// Stand-in resource manager over one pack: the classpath (the stand-in loads no other packs).
package net.minecraft.server.packs.resources;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.ClasspathPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public final class ClasspathResourceManager implements ResourceManager {
    private final PackType type;

    public ClasspathResourceManager(PackType type) {
        this.type = type;
    }

    @Override public Set<String> getNamespaces() { return ClasspathPackResources.INSTANCE.getNamespaces(type); }

    @Override public Optional<Resource> getResource(Identifier id) {
        var supplier = ClasspathPackResources.INSTANCE.getResource(type, id);
        return supplier == null ? Optional.empty() : Optional.of(new Resource(ClasspathPackResources.INSTANCE, supplier));
    }

    /** Every copy of the file on the classpath (one per jar or folder that ships it). */
    @Override public List<Resource> getResourceStack(Identifier id) {
        // Minecraft gives one Resource per loaded pack that has the file. Here each copy the class
        // loader finds becomes its own Resource, in the class loader's order, and every one
        // reports the same classpath pack.
        try {
            return java.util.Collections.list(ClasspathPackResources.class.getClassLoader().getResources(type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath()))
                    .stream().map(url -> new Resource(ClasspathPackResources.INSTANCE, url::openStream)).toList();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        for (Identifier id : ClasspathPackResources.INSTANCE.list(type, directory)) {
            if (filter.test(id)) getResource(id).ifPresent(resource -> found.put(id, resource));
        }
        return found;
    }

    @Override public Stream<PackResources> listPacks() { return Stream.of(ClasspathPackResources.INSTANCE); }
}
