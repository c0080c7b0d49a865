// Stand-in for Minecraft's AvatarRenderState: what is drawn of a player-shaped entity in one frame.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
}
