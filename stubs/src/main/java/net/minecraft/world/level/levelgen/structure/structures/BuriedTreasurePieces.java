// Stand-in for Minecraft's BuriedTreasurePieces: the buried treasure structure pieces
package net.minecraft.world.level.levelgen.structure.structures;

public final class BuriedTreasurePieces {
    /** One chest of buried treasure loot at a position (a one-block piece). */
    public static class BuriedTreasurePiece extends net.minecraft.world.level.levelgen.structure.StructurePiece {
        public BuriedTreasurePiece(net.minecraft.core.BlockPos pos) {
            super((context, tag) -> null, 0, new net.minecraft.world.level.levelgen.structure.BoundingBox(pos));
        }

        @Override protected void addAdditionalSaveData(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext context, net.minecraft.nbt.CompoundTag tag) {}

        @Override public void postProcess(net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.StructureManager structures, net.minecraft.world.level.chunk.ChunkGenerator generator,
                net.minecraft.util.RandomSource random, net.minecraft.world.level.levelgen.structure.BoundingBox chunk, net.minecraft.world.level.ChunkPos chunkPos, net.minecraft.core.BlockPos pivot) {
            // Puts the chest straight at the box's corner, whereas Minecraft's piece first
            // searches the column for a fitting spot and sets the blocks around the chest.
            createChest(level, chunk, random, boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(),
                    net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, net.minecraft.resources.Identifier.withDefaultNamespace("chests/buried_treasure")));
        }
    }
}
