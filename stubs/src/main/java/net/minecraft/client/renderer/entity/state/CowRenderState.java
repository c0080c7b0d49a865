// Stand-in for Minecraft's CowRenderState: what a cow draw needs.
package net.minecraft.client.renderer.entity.state;

public class CowRenderState extends LivingEntityRenderState {}
