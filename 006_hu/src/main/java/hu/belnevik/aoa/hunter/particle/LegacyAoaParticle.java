/*
 * Base for particles that draw one cell of a 16-by-16 grid inside a single atlas sprite. The cell
 * is chosen by textureIndexX and textureIndexY, and the size comes from legacyScale. The
 * constructor sets a random lifetime and a short outward velocity with an upward bias, which
 * subclasses may overwrite. move resolves block collisions axis by axis and sets onGround, which
 * subclasses read in tick.
 */
package hu.belnevik.aoa.hunter.particle;

import java.util.ArrayList;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class LegacyAoaParticle extends SingleQuadParticle {
    /**
     * A private generator, separate from the particle's own random source; the order of its draws
     * fixes which values the constructor and subclasses get.
     */
    protected final Random legacyRandom = new Random();
    /**
     * Multiplied by 0.1 in getQuadSize to give the drawn half-size.
     */
    protected float legacyScale;
    /**
     * Column and row of the grid cell; each cell is 8/128 of the sprite's width and height.
     */
    protected int textureIndexX;
    protected int textureIndexY;

    protected LegacyAoaParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            TextureAtlasSprite sprite
    ) {
        super(level, x, y, z, sprite);
        // Two draws are consumed and discarded before the scale and lifetime draws
        this.legacyRandom.nextFloat();
        this.legacyRandom.nextFloat();
        float initialScale = this.legacyRandom.nextFloat() * 0.5F + 0.5F;
        float scalePulse = this.legacyRandom.nextFloat() * 0.9F + 0.1F;
        this.legacyScale = initialScale * 2.0F;
        // scalePulse lies in [0.1, 1.0), so lifetime is 4 to 40 ticks; 0.5 gives 8.
        this.lifetime = (int) (4.0F / scalePulse);
        this.xd = xSpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.yd = ySpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.zd = zSpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        // Target speed lies in [0.15, 0.45).
        float speed = (float) (Math.random() + Math.random() + 1.0) * 0.15F;
        // Dividing by this length turns the jittered vector into a unit direction, so the final
        // horizontal speed is speed times 0.4, at most 0.18.
        float length = (float) Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd);
        this.xd = this.xd / (double) length * (double) speed * 0.4F;
        // Adds a fixed upward push of 0.1 after normalizing, so particles rise at first.
        this.yd = this.yd / (double) length * (double) speed * 0.4F + 0.1F;
        this.zd = this.zd / (double) length * (double) speed * 0.4F;
        this.hasPhysics = true;
    }

    @Override
    public void move(double x, double y, double z) {
        double originalX = x;
        double originalY = y;
        double originalZ = z;
        if (this.hasPhysics) {
            ArrayList<VoxelShape> collisions = new ArrayList<>();
            // Gathers every block shape the box could touch over the full motion, once, before any
            // axis is clipped.
            this.level.getBlockCollisions(null, this.getBoundingBox().expandTowards(x, y, z)).forEach(collisions::add);
            // Resolves Y first, then X, then Z, shifting the box after each so the next axis tests
            // from the updated position.
            y = Shapes.collide(Direction.Axis.Y, this.getBoundingBox(), collisions, y);
            this.setBoundingBox(this.getBoundingBox().move(0.0, y, 0.0));
            x = Shapes.collide(Direction.Axis.X, this.getBoundingBox(), collisions, x);
            this.setBoundingBox(this.getBoundingBox().move(x, 0.0, 0.0));
            z = Shapes.collide(Direction.Axis.Z, this.getBoundingBox(), collisions, z);
            this.setBoundingBox(this.getBoundingBox().move(0.0, 0.0, z));
        } else {
            this.setBoundingBox(this.getBoundingBox().move(x, y, z));
        }

        this.setLocationFromBoundingbox();
        // True only when downward motion was cut short by a block.
        this.onGround = originalY != y && originalY < 0.0;
        // A blocked horizontal axis loses its velocity; Y velocity is left as is.
        if (originalX != x) {
            this.xd = 0.0;
        }

        if (originalZ != z) {
            this.zd = 0.0;
        }
    }

    @Override
    public float getQuadSize(float partialTicks) {
        return 0.1F * this.legacyScale;
    }

    @Override
    protected SingleQuadParticle.Layer getLayer() {
        // Only an alpha of exactly 1.0 takes the opaque layer; any other value is drawn
        // translucent.
        return this.alpha == 1.0F ? SingleQuadParticle.Layer.OPAQUE : SingleQuadParticle.Layer.TRANSLUCENT;
    }

    @Override
    protected float getU0() {
        // Offsets from the sprite's left edge by whole cells; column 3 starts 24/128 of the way
        // across.
        return (float) (this.sprite.getU0() + (double) this.textureIndexX * ((this.sprite.getU1() - this.sprite.getU0()) / 128.0) * 8.0);
    }

    @Override
    protected float getU1() {
        // Adds one cell width to the start, so the quad covers exactly one cell.
        return (float) (this.getU0() + (this.sprite.getU1() - this.sprite.getU0()) / 128.0 * 8.0);
    }

    @Override
    protected float getV0() {
        return (float) (this.sprite.getV0() + (double) this.textureIndexY * ((this.sprite.getV1() - this.sprite.getV0()) / 128.0) * 8.0);
    }

    @Override
    protected float getV1() {
        return (float) (this.getV0() + (this.sprite.getV1() - this.sprite.getV0()) / 128.0 * 8.0);
    }

    @Override
    protected int getLightCoords(float partialTick) {
        BlockPos pos = BlockPos.containing(this.x, this.y, this.z);
        // Returns 0 when the chunk at the particle's block is not loaded, instead of querying
        // light there.
        return this.level.hasChunkAt(pos) ? LightCoordsUtil.getLightCoords(this.level, pos) : 0;
    }
}
