// Stand-in for CTM's TextureInfo: the sprites a texture is built from.
package team.chisel.ctm.api.util;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class TextureInfo {
    private final TextureAtlasSprite[] sprites;

    public TextureInfo(TextureAtlasSprite... sprites) {
        this.sprites = sprites;
    }

    public TextureAtlasSprite[] getSprites() {
        return sprites;
    }
}
