// Stand-in for Minecraft's Frustum: the visible volume (everything is visible in the stand-in).
package net.minecraft.client.renderer.culling;

public class Frustum {
    public boolean isVisible(net.minecraft.world.phys.AABB box) { return true; }
}
