// Stand-in for Minecraft's SpriteGetter: looks up atlas sprites by id (no textures are loaded by the stand-in).
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface SpriteGetter {
    net.minecraft.client.renderer.texture.TextureAtlasSprite get(Identifier id);
}
