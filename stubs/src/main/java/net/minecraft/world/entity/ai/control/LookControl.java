// Stand-in for Minecraft's LookControl: the point a mob wants to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtCooldown;
    public LookControl(Mob mob) { this.mob = mob; }
    public void setLookAt(Entity entity) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ()); }
    public void setLookAt(Entity entity, float yMax, float xMax) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax); }
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, 40.0F); }
    /**
     * yMax and xMax are ignored here. Minecraft uses them as per-tick turn limits and keeps the
     * look target for two ticks.
     */
    public void setLookAt(double x, double y, double z, float yMax, float xMax) { wantedX = x; wantedY = y; wantedZ = z; lookAtCooldown = true; }
    public boolean isLookingAtTarget() { return lookAtCooldown; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }
    /** Turns the head to the wanted point. */
    public void tick() {
        if (!lookAtCooldown) return;
        lookAtCooldown = false;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        // This stub snaps the head yaw in one step and never sets pitch. Minecraft turns gradually
        // and also sets pitch.
        mob.setYHeadRot((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
    }
}
