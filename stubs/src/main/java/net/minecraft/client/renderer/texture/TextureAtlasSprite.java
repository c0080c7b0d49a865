// Stand-in for Minecraft's TextureAtlasSprite: a sprite's rectangle in the atlas, in UV units.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(float u0, float u1, float v0, float v1) {
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }
    /** The atlas U at a fraction (0..1) across the sprite. */
    public float getU(float fraction) { return u0 + (u1 - u0) * fraction; }
    public float getV(float fraction) { return v0 + (v1 - v0) * fraction; }
    /** The sprite's loaded image; the stand-in's atlases stitch ids without images, so there is none (null). */
    public SpriteContents contents() { return null; }
}
