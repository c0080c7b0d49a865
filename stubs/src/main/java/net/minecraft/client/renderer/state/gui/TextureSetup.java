// Stand-in for Minecraft's TextureSetup: the textures a GUI draw samples.
package net.minecraft.client.renderer.state.gui;

public record TextureSetup(com.mojang.renderpearl.api.textures.GpuTextureView texure0) {
}
