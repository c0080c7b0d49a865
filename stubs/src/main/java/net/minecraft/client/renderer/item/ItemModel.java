// Stand-in for Minecraft's ItemModel: a baked item model (the stand-in bakes none; only its identity is used).
package net.minecraft.client.renderer.item;

public interface ItemModel {}
