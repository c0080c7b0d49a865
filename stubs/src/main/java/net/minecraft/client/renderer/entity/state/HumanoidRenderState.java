// Stand-in for Minecraft's HumanoidRenderState: the biped's drawing state (swimming, gliding, crouching).
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public float swimAmount;
    public boolean isFallFlying;
    public boolean isCrouching;
}
