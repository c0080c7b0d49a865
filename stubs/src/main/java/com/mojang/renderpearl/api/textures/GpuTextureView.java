// Stand-in for renderpearl's GpuTextureView: a texture on the GPU (here just its size, as loaded).
package com.mojang.renderpearl.api.textures;

public class GpuTextureView {
    private final int width, height;
    private boolean closed;

    public GpuTextureView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth(int mipLevel) { return width >> mipLevel; }

    public int getHeight(int mipLevel) { return height >> mipLevel; }

    public boolean isClosed() { return closed; }

    public void close() { closed = true; }
}
