// Stand-in for Minecraft's Material: a sprite in an atlas; Baked is one resolved to its atlas sprite.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public final class Material {
    private Material() {}

    public record Baked(TextureAtlasSprite sprite) {}
}
