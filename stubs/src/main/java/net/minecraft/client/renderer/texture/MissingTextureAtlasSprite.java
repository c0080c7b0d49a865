// Stand-in for Minecraft's MissingTextureAtlasSprite: the id of the placeholder sprite used when a texture is missing.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class MissingTextureAtlasSprite {
    private static final Identifier LOCATION = Identifier.withDefaultNamespace("missingno");

    private MissingTextureAtlasSprite() {}

    public static Identifier getLocation() { return LOCATION; }
}
