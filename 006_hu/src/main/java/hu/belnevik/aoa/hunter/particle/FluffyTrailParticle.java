/*
 * Builds and animates a client-side trail particle drawn from row 4 of the sprite's cell grid, in
 * the exact color passed in. The nested Factory turns the options' integer array into color,
 * scale, base age and frame span. The constructor then overrides the motion, size and lifetime set
 * by the base class. Each tick moves the particle with damping and steps the column backward from
 * 7 over its life.
 */
package hu.belnevik.aoa.hunter.particle;

import java.util.Objects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FluffyTrailParticle extends LegacyAoaParticle {
    private final int textureIndexOffset;

    public FluffyTrailParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            int color,
            float scale,
            int maxAge,
            int textureIndexOffset,
            TextureAtlasSprite sprite
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed, sprite);
        // Discards the base class's normalized velocity and keeps the caller's speed, nudged by up
        // to 0.05 on each axis.
        this.xd = xSpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        this.yd = ySpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        this.zd = zSpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        // The factor is in [1, 7) and leans low because it multiplies two draws; scale 1.0 gives
        // sizes from 0.1 to 0.7 through getQuadSize.
        this.legacyScale = (this.legacyRandom.nextFloat() * this.legacyRandom.nextFloat() * 6.0F + 1.0F) * scale;
        // The divisor lies in [0.2, 1.0), so maxAge 3 yields a lifetime between 3 and 14 ticks; a
        // divisor of 0.4 gives 7.
        this.lifetime = (int) (maxAge / (this.legacyRandom.nextFloat() * 0.8 + 0.2));
        this.rCol = (float) (color >> 16 & 0xFF) / 255.0F;
        this.gCol = (float) (color >> 8 & 0xFF) / 255.0F;
        this.bCol = (float) (color & 0xFF) / 255.0F;
        // The top byte is the alpha; when it is zero, as in the default color, the particle is
        // drawn fully opaque.
        this.alpha = (float) (color >>> 24) / 255.0F;
        if (this.alpha == 0.0F) {
            this.alpha = 1.0F;
        }

        this.textureIndexY = 4;
        this.textureIndexOffset = textureIndexOffset;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The post-increment compares the old age, so removal comes one tick after age reaches
        // lifetime, and this tick still moves the particle.
        if (this.age++ >= this.lifetime) {
            this.remove();
        }

        // The frame column falls from 7 toward 7 minus the offset; with offset 7, age 6 of
        // lifetime 8 gives 5.25, truncated to 5, so column 2.
        this.textureIndexX = 7 - (int) ((float) this.age / (float) this.lifetime * (float) this.textureIndexOffset) % 8;
        this.move(this.xd, this.yd, this.zd);
        this.xd *= 0.9F;
        this.yd *= 0.9F;
        this.zd *= 0.9F;
        // Grounded particles lose an extra 30% of horizontal speed on top of the 10% drag.
        if (this.onGround) {
            this.xd *= 0.7F;
            this.zd *= 0.7F;
        }
    }

    /**
     * Argument slots: 0 is the color, 1 is the scale in hundredths, 2 is the base age, 3 is the
     * frame offset; missing slots take the defaults below.
     */
    public static final class Factory implements ParticleProvider<LegacyAoaParticleOptions> {
        private final SpriteSet sprites;

        public Factory(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                LegacyAoaParticleOptions type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed,
                RandomSource random
        ) {
            // Copied out once, since each call to arguments() clones the array.
            int[] args = type.arguments();
            return new FluffyTrailParticle(
                    level,
                    x,
                    y,
                    z,
                    xSpeed,
                    ySpeed,
                    zSpeed,
                    args.length > 0 ? args[0] : 16777215,
                    args.length > 1 ? (float) args[1] / 100.0F : 1.0F,
                    args.length > 2 ? args[2] : 3,
                    args.length > 3 ? args[3] : 7,
                    Objects.requireNonNull(this.sprites).first()
            );
        }
    }
}
