// Stand-in for Minecraft's UvMapping: maps a model's texture coordinates onto a texture region.
package net.minecraft.client.renderer.texture;

public interface UvMapping {
    float getU(float u);

    float getV(float v);
}
