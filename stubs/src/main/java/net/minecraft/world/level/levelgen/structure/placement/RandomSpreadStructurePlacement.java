// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start per spacing-sized grid cell,
// at a seeded spot that keeps separation from the cell's far edge.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement implements StructurePlacement {
    private final int spacing, separation, salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) { this.spacing = spacing; this.separation = separation; this.salt = salt; }

    public int spacing() { return spacing; }
    public int separation() { return separation; }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing), cellZ = Math.floorDiv(chunkZ, spacing);
        java.util.Random random = new java.util.Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        // Clamped to at least 1 so that nextInt never gets zero; Minecraft's codec instead rejects
        // a separation that is not smaller than the spacing.
        int range = Math.max(1, spacing - separation);
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }

    /**
     * Unlike Minecraft, no frequency roll or exclusion zone is checked here, so a chunk only has
     * to equal its cell's chosen spot.
     */
    @Override public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos pos = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return pos.x() == chunkX && pos.z() == chunkZ;
    }

    /** As data writes it: spacing, separation and salt (in chunks). */
    public static final com.mojang.serialization.MapCodec<RandomSpreadStructurePlacement> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(i -> i.group(
            com.mojang.serialization.Codec.INT.fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
            com.mojang.serialization.Codec.INT.fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
            com.mojang.serialization.Codec.INT.fieldOf("salt").forGetter(p -> p.salt)
    ).apply(i, RandomSpreadStructurePlacement::new));

    @Override public com.mojang.serialization.MapCodec<? extends StructurePlacement> codec() { return CODEC; }
}
