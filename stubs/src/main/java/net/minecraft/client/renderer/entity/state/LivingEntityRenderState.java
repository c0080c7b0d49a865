// Stand-in for Minecraft's LivingEntityRenderState: what is drawn of a living entity (head angles, scale).
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public float bodyRot;
    public float walkAnimationPos, walkAnimationSpeed;
    public float deathTime;
    public boolean isBaby;
}
