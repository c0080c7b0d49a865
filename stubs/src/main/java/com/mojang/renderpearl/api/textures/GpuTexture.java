// Stand-in for renderpearl's GpuTexture: a texture's storage on the GPU (the stand-in keeps no pixels in it).
package com.mojang.renderpearl.api.textures;

public class GpuTexture {}
