// Stand-in for Minecraft's Pack: a selectable pack, by id.
package net.minecraft.server.packs.repository;

public record Pack(String getId) {
    public enum Position { TOP, BOTTOM }

    /** The pack of the folder, or null when the folder has no pack.mcmeta. */
    public static Pack readMetaAndCreate(net.minecraft.server.packs.PackLocationInfo location,
                                         net.minecraft.server.packs.PathPackResources.PathResourcesSupplier resources,
                                         net.minecraft.server.packs.PackType type, net.minecraft.server.packs.PackSelectionConfig selection) {
        if (resources.root() == null || !java.nio.file.Files.exists(resources.root().resolve("pack.mcmeta"))) return null;
        return new Pack(location.id());
    }
}
