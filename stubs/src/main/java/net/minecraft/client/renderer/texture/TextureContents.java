// Stand-in for Minecraft's TextureContents: a texture's decoded image, read from the resources.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public record TextureContents(NativeImage image) implements AutoCloseable {
    /**
     * Reads only the image; Minecraft's also reads the texture's metadata section.
     */
    public static TextureContents load(ResourceManager resources, Identifier id) throws IOException {
        try (var in = resources.getResourceOrThrow(id).open()) { return new TextureContents(NativeImage.read(in.readAllBytes())); }
    }

    @Override public void close() { image.close(); }
}
