// Stand-in for Minecraft's ChunkStatus: the ordered steps of chunk generation.
package net.minecraft.world.level.chunk.status;

/**
 * Statuses take indexes in declaration order, which drives isOrAfter, max and getParent (EMPTY is
 * its own parent); unlike Minecraft, there are no light or spawn steps between features and full.
 */
public final class ChunkStatus {
    private static final java.util.List<ChunkStatus> ORDER = new java.util.ArrayList<>();
    public static final ChunkStatus EMPTY = new ChunkStatus("empty");
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus("structure_starts");
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references");
    public static final ChunkStatus BIOMES = new ChunkStatus("biomes");
    public static final ChunkStatus NOISE = new ChunkStatus("noise");
    public static final ChunkStatus SURFACE = new ChunkStatus("surface");
    public static final ChunkStatus CARVERS = new ChunkStatus("carvers");
    public static final ChunkStatus FEATURES = new ChunkStatus("features");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;
    private final int index;

    private ChunkStatus(String name) { this.name = name; this.index = ORDER.size(); ORDER.add(this); }

    public boolean isOrAfter(ChunkStatus other) { return index >= other.index; }

    public int getIndex() { return index; }

    public String getName() { return name; }

    public static ChunkStatus byName(String name) {
        for (ChunkStatus status : ORDER) if (status.name.equals(name)) return status;
        return null;
    }

    public static ChunkStatus max(ChunkStatus a, ChunkStatus b) { return a.index >= b.index ? a : b; }

    public ChunkStatus getParent() { return index == 0 ? this : ORDER.get(index - 1); }

    public ChunkType getChunkType() { return this == FULL ? ChunkType.LEVELCHUNK : ChunkType.PROTOCHUNK; }

    @Override public String toString() { return name; }
}
