// Stand-in for Minecraft's MoveControl: the point a mob wants to move to and how.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl<T extends Mob> {
    protected final T mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;
    public MoveControl(T mob) { this.mob = mob; }
    public boolean hasWanted() { return operation == Operation.MOVE_TO; }
    public double getSpeedModifier() { return speedModifier; }
    public void setWantedPosition(double x, double y, double z, double speedModifier) { wantedX = x; wantedY = y; wantedZ = z; this.speedModifier = speedModifier; if (operation != Operation.JUMPING) operation = Operation.MOVE_TO; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }
    /** Steers the mob straight at the wanted point at its movement speed. */
    public void tick() {
        // STRAFE and JUMPING do nothing in this stub, while Minecraft strafes sideways or waits
        // for landing.
        if (operation != Operation.MOVE_TO) return;
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4) { mob.zza = 0.0F; return; }
        // This stub turns fully at once and never jumps, whereas Minecraft turns at most 90
        // degrees a tick and jumps ledges.
        mob.setYRot((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)));
        mob.zza = mob.getSpeed();
    }
    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
