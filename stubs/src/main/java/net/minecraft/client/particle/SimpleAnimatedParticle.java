// Stand-in for Minecraft's SimpleAnimatedParticle: a quad particle with a colour that fades toward a fade colour.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public class SimpleAnimatedParticle extends SingleQuadParticle {
    private float fadeR, fadeG, fadeB;
    private boolean hasFade;

    protected SimpleAnimatedParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd, null);
    }

    public void setColor(int rgb) {
        setColor((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F);
    }

    public void setFadeColor(int rgb) {
        fadeR = (rgb >> 16 & 255) / 255.0F;
        fadeG = (rgb >> 8 & 255) / 255.0F;
        fadeB = (rgb & 255) / 255.0F;
        hasFade = true;
    }

    /**
     * Unlike vanilla, the alpha is not faded and the sprite is not advanced by age here.
     */
    @Override public void tick() {
        super.tick();
        if (hasFade && age > lifetime / 2) {
            rCol += (fadeR - rCol) * 0.2F;
            gCol += (fadeG - gCol) * 0.2F;
            bCol += (fadeB - bCol) * 0.2F;
        }
    }

    @Override protected Layer getLayer() { return Layer.TRANSLUCENT; }
}
