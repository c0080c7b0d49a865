// Stand-in for Minecraft's StructureManager: finds structure starts around a position
package net.minecraft.world.level;

public class StructureManager {
    private final java.util.List<net.minecraft.world.level.levelgen.structure.StructureStart> starts = new java.util.ArrayList<>();

    /** Records a structure placed in the level. */
    public void addStart(net.minecraft.world.level.levelgen.structure.StructureStart start) {
        starts.add(start);
    }

    /** The recorded starts of the matching structures whose box reaches the chunk column. */
    public java.util.List<net.minecraft.world.level.levelgen.structure.StructureStart> startsForStructure(int chunkX, int chunkZ,
            java.util.function.Predicate<net.minecraft.world.level.levelgen.structure.Structure> structures) {
        var column = new net.minecraft.world.level.levelgen.structure.BoundingBox(chunkX << 4, Integer.MIN_VALUE, chunkZ << 4, (chunkX << 4) + 15, Integer.MAX_VALUE, (chunkZ << 4) + 15);
        return starts.stream().filter(s -> s.isValid() && structures.test(s.getStructure()) && s.getBoundingBox().intersects(column)).toList();
    }

    /** The placed start of the structure whose box holds the position, or the invalid start. */
    public net.minecraft.world.level.levelgen.structure.StructureStart getStructureAt(net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.levelgen.structure.Structure structure) {
        for (var start : starts) {
            if (start.getStructure() == structure && start.isValid() && start.getBoundingBox().isInside(pos)) return start;
        }
        return net.minecraft.world.level.levelgen.structure.StructureStart.INVALID_START;
    }
}
