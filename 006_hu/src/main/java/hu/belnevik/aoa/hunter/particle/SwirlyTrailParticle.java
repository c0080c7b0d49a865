/*
 * Builds and animates a client-side trail particle drawn from row 5 of the sprite's cell grid, one
 * row below the fluffy trails. Its Factory decodes color, scale, base age and frame span from the
 * option arguments. The constructor overrides the base motion, size and lifetime. Each tick damps
 * the velocity, moves with block collision and counts the frame column down from 7.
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
public class SwirlyTrailParticle extends LegacyAoaParticle {
    private final int textureIndexOffset;

    public SwirlyTrailParticle(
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
        // Keeps the caller's speed with up to 0.05 of jitter per axis, replacing the base class's
        // direction and speed.
        this.xd = xSpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        this.yd = ySpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        this.zd = zSpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        // Gives a size factor in [1, 7), times scale; scale 0.5 from argument 50 gives 0.5 to 3.5.
        this.legacyScale = (this.legacyRandom.nextFloat() * this.legacyRandom.nextFloat() * 6.0F + 1.0F) * scale;
        // Divides by [0.2, 1.0), stretching maxAge up to fivefold; maxAge 10 with a divisor of
        // 0.25 gives 40 ticks.
        this.lifetime = (int) (maxAge / (this.legacyRandom.nextFloat() * 0.8 + 0.2));
        this.rCol = (float) (color >> 16 & 0xFF) / 255.0F;
        this.gCol = (float) (color >> 8 & 0xFF) / 255.0F;
        this.bCol = (float) (color & 0xFF) / 255.0F;
        this.alpha = (float) (color >>> 24) / 255.0F;
        // A zero alpha byte, as in the default color, is read as fully opaque.
        if (this.alpha == 0.0F) {
            this.alpha = 1.0F;
        }

        this.textureIndexY = 5;
        this.textureIndexOffset = textureIndexOffset;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Age is compared before incrementing; the tick continues after remove() is called.
        if (this.age++ >= this.lifetime) {
            this.remove();
        }

        // Integer truncation and % 8 happen before subtracting from 7; with offset 7, age 1 of
        // lifetime 4 gives 1.75, then 1, so column 6.
        this.textureIndexX = 7 - (int) ((float) this.age / (float) this.lifetime * (float) this.textureIndexOffset) % 8;
        this.move(this.xd, this.yd, this.zd);
        this.xd *= 0.9F;
        this.yd *= 0.9F;
        this.zd *= 0.9F;
        // On the ground, horizontal speed is cut to 0.7 after the 0.9 drag.
        if (this.onGround) {
            this.xd *= 0.7F;
            this.zd *= 0.7F;
        }
    }

    /**
     * Missing argument slots default to white, scale 1.0, base age 3 and frame offset 7.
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
            // A single copy, since arguments() clones on every call.
            int[] args = type.arguments();
            return new SwirlyTrailParticle(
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
