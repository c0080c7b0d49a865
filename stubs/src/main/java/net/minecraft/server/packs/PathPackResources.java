// Stand-in for Minecraft's PathPackResources: a pack read from a folder.
package net.minecraft.server.packs;

import java.nio.file.Path;

public class PathPackResources {
    private final Path root;

    public PathPackResources(Path root) {
        this.root = root;
    }

    public Path root() {
        return root;
    }

    /** Opens the folder's resources when the pack is used. */
    public record PathResourcesSupplier(Path root) {
        public PathPackResources open() {
            return new PathPackResources(root);
        }
    }
}
