// Stand-in for Minecraft's ZombieRenderState: a zombie's drawing state.
package net.minecraft.client.renderer.entity.state;

public class ZombieRenderState extends HumanoidRenderState {
    public boolean isAggressive;
    public boolean isConverting;
}
