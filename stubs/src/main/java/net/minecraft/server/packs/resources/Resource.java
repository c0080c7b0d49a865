// Stand-in for Minecraft's Resource: one pack's copy of a file.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.server.packs.PackResources;

/**
 * Unlike Minecraft's Resource, this stub keeps no metadata supplier and offers no metadata lookup.
 */
public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
    }

    public PackResources source() { return source; }

    public String sourcePackId() { return source.packId(); }

    public InputStream open() throws IOException { return streamSupplier.get(); }

    /** The file as UTF-8 text. */
    public java.io.BufferedReader openAsReader() throws IOException {
        return new java.io.BufferedReader(new java.io.InputStreamReader(open(), java.nio.charset.StandardCharsets.UTF_8));
    }
}
