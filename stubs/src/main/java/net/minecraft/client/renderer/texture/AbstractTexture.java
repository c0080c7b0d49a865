// Stand-in for Minecraft's AbstractTexture: a loaded texture and its GPU view.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView view;

    public AbstractTexture(GpuTextureView view) { this.view = view; }

    public GpuTextureView getTextureView() { return view; }
}
