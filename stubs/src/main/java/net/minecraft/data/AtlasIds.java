// Stand-in for Minecraft's AtlasIds: ids of the texture atlases
package net.minecraft.data;

public interface AtlasIds {
    net.minecraft.resources.Identifier BLOCKS = net.minecraft.resources.Identifier.withDefaultNamespace("blocks");
}
