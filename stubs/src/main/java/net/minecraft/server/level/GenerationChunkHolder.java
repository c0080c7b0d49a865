// Stand-in for Minecraft's GenerationChunkHolder: one chunk on its way through generation.
package net.minecraft.server.level;

public abstract class GenerationChunkHolder {
}
