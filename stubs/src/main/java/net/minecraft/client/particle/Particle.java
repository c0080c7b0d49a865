// Stand-in for Minecraft's Particle: a client-side particle's position, motion, age and box.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo, x, y, z, xd, yd, zd;
    protected boolean onGround, hasPhysics = true, removed;
    protected int age, lifetime;
    protected float gravity, friction = 0.98F, bbWidth = 0.6F, bbHeight = 1.8F;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected float roll, oRoll;
    private AABB bb;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x; this.yo = y; this.zo = z;
        // Vanilla picks a random lifetime here; this stub always starts at 20 ticks.
        this.lifetime = 20;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // The velocity is kept as given, whereas vanilla adds random spread and rescales it.
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; float w = bbWidth / 2.0F; bb = new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w); }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { this.bb = box; }
    protected void setLocationFromBoundingbox() { AABB box = getBoundingBox(); x = (box.minX + box.maxX) / 2.0; y = box.minY; z = (box.minZ + box.maxZ) / 2.0; }
    public void setColor(float r, float g, float b) { rCol = r; gCol = g; bCol = b; }
    protected void setAlpha(float alpha) { this.alpha = alpha; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public int getLifetime() { return lifetime; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    /**
     * Shifts the box with no block collision, ignoring hasPhysics and never setting onGround,
     * unlike vanilla.
     */
    public void move(double dx, double dy, double dz) { setBoundingBox(getBoundingBox().move(dx, dy, dz)); setLocationFromBoundingbox(); }
    /** Ages the particle, applies gravity and friction and moves it; it is removed at the end of its life. */
    public void tick() {
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction; yd *= friction; zd *= friction;
    }
}
