// Stand-in for Minecraft's PiecesContainer: the saved pieces of a start
package net.minecraft.world.level.levelgen.structure.pieces;

public record PiecesContainer(java.util.List<net.minecraft.world.level.levelgen.structure.StructurePiece> pieces) {
}
