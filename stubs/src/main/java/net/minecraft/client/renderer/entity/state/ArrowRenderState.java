// Stand-in for Minecraft's ArrowRenderState: an arrow's rotation and shake for drawing.
package net.minecraft.client.renderer.entity.state;

public class ArrowRenderState extends EntityRenderState {
    public float xRot, yRot, shake;
}
