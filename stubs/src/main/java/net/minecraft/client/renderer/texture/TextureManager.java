// Stand-in for Minecraft's TextureManager: textures by id, loaded on first use from the client resources (their size only).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final ResourceManager resources;
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public TextureManager(ResourceManager resources) { this.resources = resources; }

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, key -> {
            var resource = resources.getResource(key);
            // A missing or unreadable file caches a texture with no view, where Minecraft's falls
            // back to its missing texture.
            if (resource.isEmpty()) return new AbstractTexture(null);
            try (var in = resource.get().open(); var image = com.mojang.blaze3d.platform.NativeImage.read(in.readAllBytes())) {
                return new AbstractTexture(new com.mojang.renderpearl.api.textures.GpuTextureView(image.getWidth(), image.getHeight()));
            } catch (java.io.IOException e) {
                return new AbstractTexture(null);
            }
        });
    }
}
