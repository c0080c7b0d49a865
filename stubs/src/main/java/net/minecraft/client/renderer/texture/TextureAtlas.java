// Stand-in for Minecraft's TextureAtlas: the sprites stitched into one atlas (their ids; no pixels).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;

public class TextureAtlas {
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites;
    /**
     * The missing sprite spans the whole atlas (UV 0 to 1) here, unlike Minecraft's own stitched
     * region.
     */
    private final TextureAtlasSprite missing = new TextureAtlasSprite(0.0F, 1.0F, 0.0F, 1.0F);

    public TextureAtlas(Identifier location, Map<Identifier, TextureAtlasSprite> sprites) {
        this.location = location;
        this.sprites = sprites;
    }

    public Identifier location() { return location; }
    public Set<Identifier> getTextureLocations() { return sprites.keySet(); }
    public TextureAtlasSprite getSprite(Identifier id) { return sprites.getOrDefault(id, missing); }
    public TextureAtlasSprite missingSprite() { return missing; }
}
