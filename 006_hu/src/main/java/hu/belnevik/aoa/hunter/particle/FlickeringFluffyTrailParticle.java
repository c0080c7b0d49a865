/*
 * Builds and animates a client-side trail particle from packed integer arguments. The nested
 * Factory unpacks color, scale percent, base age and frame span from the options. The constructor
 * replaces the base class's random motion, size and lifetime with trail values and dims the color
 * by a random amount chosen once. Each tick moves and slows the particle and steps the column
 * index backward across one row of the sprite's cell grid.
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
public class FlickeringFluffyTrailParticle extends LegacyAoaParticle {
    private final int textureIndexOffset;

    public FlickeringFluffyTrailParticle(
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
        // Replaces the velocity the base constructor computed: the caller's speed is kept, plus a
        // jitter of at most 0.05 on each axis.
        this.xd = xSpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        this.yd = ySpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        this.zd = zSpeed + (float) (Math.random() * 2.0 - 1.0) * 0.05F;
        // The product of two draws leans toward small values, so the factor lies in [1, 7) before
        // the scale is applied; a scale argument of 150 gives 1.5 to 10.5.
        this.legacyScale = (this.legacyRandom.nextFloat() * this.legacyRandom.nextFloat() * 6.0F + 1.0F) * scale;
        // The divisor is in [0.2, 1.0), so lifetime runs from maxAge up to five times maxAge;
        // maxAge 3 with a divisor of 0.5 gives 6 ticks.
        this.lifetime = (int) (maxAge / (this.legacyRandom.nextFloat() * 0.8 + 0.2));
        // Drawn once per particle, so all three channels stay at the same 30% to 100% of the given
        // color for the whole life.
        float brightness = this.legacyRandom.nextFloat() * 0.7F + 0.3F;
        this.rCol = (float) (color >> 16 & 0xFF) / 255.0F * brightness;
        this.gCol = (float) (color >> 8 & 0xFF) / 255.0F * brightness;
        this.bCol = (float) (color & 0xFF) / 255.0F * brightness;
        // A color whose top byte is zero, such as the default 16777215, falls back to full
        // opacity.
        this.alpha = (float) (color >>> 24) / 255.0F;
        if (this.alpha == 0.0F) {
            this.alpha = 1.0F;
        }

        // Picks row 4 of the sprite's cell grid; tick picks the column.
        this.textureIndexY = 4;
        this.textureIndexOffset = textureIndexOffset;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Age is incremented before the frame is chosen, so the first tick already uses age 1;
        // after remove() the rest of this tick still runs.
        if (this.age++ >= this.lifetime) {
            this.remove();
        }

        // The cast binds before % 8, so the column counts down from 7 as age approaches lifetime;
        // with offset 7, age 3 and lifetime 6 the product 3.5 truncates to 3, giving column 4.
        this.textureIndexX = 7 - (int) ((float) this.age / (float) this.lifetime * (float) this.textureIndexOffset) % 8;
        this.move(this.xd, this.yd, this.zd);
        // Drag of 10% per tick; on the ground, horizontal speed keeps only 0.63 of its value.
        this.xd *= 0.9F;
        this.yd *= 0.9F;
        this.zd *= 0.9F;
        if (this.onGround) {
            this.xd *= 0.7F;
            this.zd *= 0.7F;
        }
    }

    /**
     * Reads arguments by position with a default for each slot, so a short or empty array still
     * gives a particle.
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
            // arguments() returns a fresh copy, so it is read once and indexed locally.
            int[] args = type.arguments();
            return new FlickeringFluffyTrailParticle(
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
