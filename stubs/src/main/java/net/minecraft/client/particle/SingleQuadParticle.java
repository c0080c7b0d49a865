// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one textured quad facing the camera.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random() * 0.5F + 0.5F) * 2.0F;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        this(level, x, y, z, sprite);
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    private static float random() { return (float) Math.random(); }
    public float getQuadSize(float partialTicks) { return quadSize; }
    protected abstract Layer getLayer();
    protected float getU0() { return sprite.getU0(); }
    protected float getU1() { return sprite.getU1(); }
    protected float getV0() { return sprite.getV0(); }
    protected float getV1() { return sprite.getV1(); }
    /**
     * Always full-bright here; vanilla reads the block and sky light at the particle's position.
     */
    protected int getLightCoords(float partialTick) { return 0xF000F0; }
    public void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    public enum Layer { OPAQUE, TRANSLUCENT }
}
