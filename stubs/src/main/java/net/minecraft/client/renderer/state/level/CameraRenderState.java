// Stand-in for Minecraft's CameraRenderState: the camera's position and rotation for a frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public float xRot, yRot;
    public boolean initialized;
}
