// Stand-in for Minecraft's PackResources: one pack's files (assets or data) by namespace and path.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources {
    String packId();

    Set<String> getNamespaces(PackType type);

    /** The file, or null when the pack does not have it. */
    IoSupplier<InputStream> getResource(PackType type, Identifier id);
}
