// Stand-in for Minecraft's StructurePieceSerializationContext: what saving and loading pieces may use
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext(net.minecraft.core.RegistryAccess registryAccess, net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureTemplateManager) {
}
