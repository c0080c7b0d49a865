// Stand-in for Minecraft's SpriteContents: a sprite's image as loaded (its name and pixel size).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record SpriteContents(Identifier name, int width, int height) {}
