// Stand-in for Minecraft's RegionFileVersion: how a chunk in a region file is compressed.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * wrap inflates gzip (1) and deflate (2) and passes any other id through unchanged; fromId gives
 * null for an unknown id.
 */
public final class RegionFileVersion {
    public static final RegionFileVersion VERSION_GZIP = new RegionFileVersion(1);
    public static final RegionFileVersion VERSION_DEFLATE = new RegionFileVersion(2);
    public static final RegionFileVersion VERSION_NONE = new RegionFileVersion(3);
    public static final RegionFileVersion VERSION_CUSTOM = new RegionFileVersion(127);
    private final int id;

    private RegionFileVersion(int id) { this.id = id; }

    public static RegionFileVersion fromId(int id) {
        return switch (id) { case 1 -> VERSION_GZIP; case 2 -> VERSION_DEFLATE; case 3 -> VERSION_NONE; case 127 -> VERSION_CUSTOM; default -> null; };
    }

    public int getId() { return id; }

    public InputStream wrap(InputStream in) throws IOException {
        return switch (id) { case 1 -> new GZIPInputStream(in); case 2 -> new InflaterInputStream(in); default -> in; };
    }
}
