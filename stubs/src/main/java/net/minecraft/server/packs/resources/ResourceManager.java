// Stand-in for Minecraft's ResourceManager: files looked up across the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    Set<String> getNamespaces();

    /** The top pack's copy. */
    Optional<Resource> getResource(Identifier id);

    /** Every pack's copy, bottom pack first. */
    List<Resource> getResourceStack(Identifier id);

    /** Files under the directory whose id passes the filter. */
    Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter);

    Stream<PackResources> listPacks();

    default Resource getResourceOrThrow(Identifier id) throws java.io.FileNotFoundException {
        return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }
}
