// Stand-in for Minecraft's OpenDoorGoal: opens doors on the mob's path.
package net.minecraft.world.entity.ai.goal;

public class OpenDoorGoal extends Goal {
    private final net.minecraft.world.entity.Mob mob;
    private final boolean closeDoor;
    public OpenDoorGoal(net.minecraft.world.entity.Mob mob, boolean closeDoor) { this.mob = mob; this.closeDoor = closeDoor; }
}
