// Stand-in for Minecraft's AbstractTexture: a loaded texture and its GPU view.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView view;

    public AbstractTexture(GpuTextureView view) { this.view = view; }

    public GpuTextureView getTextureView() { return view; }

    private com.mojang.renderpearl.api.textures.GpuTexture texture;

    /** The texture behind the view (none when nothing was loaded). */
    public com.mojang.renderpearl.api.textures.GpuTexture getTexture() {
        if (texture == null && view != null) texture = new com.mojang.renderpearl.api.textures.GpuTexture();
        return texture;
    }
}
