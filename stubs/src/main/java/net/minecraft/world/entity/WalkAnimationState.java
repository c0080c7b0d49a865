// Stand-in for Minecraft's WalkAnimationState: limb swing position and speed.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;
    public void setSpeed(float speed) { this.speed = speed; }
    public void update(float target, float factor, float positionScale) { speedOld = speed; speed += (Math.min(target, 1.0F) - speed) * factor; position += speed * positionScale; }
    public void stop() { speedOld = speed = 0.0F; }
    public float speed() { return speed; }
    public float speed(float partialTick) { return speedOld + partialTick * (speed - speedOld); }
    public float position() { return position; }
    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
    public boolean isMoving() { return speed > 1.0E-5F; }
}
