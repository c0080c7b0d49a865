// Stand-in for Minecraft's StructurePiece: one box of a generated structure, drawn in piece-local
// coordinates that its orientation turns into world coordinates.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type; this.genDepth = genDepth; this.boundingBox = boundingBox;
    }

    public StructurePieceType getType() { return type; }
    public BoundingBox getBoundingBox() { return boundingBox; }
    public int getGenDepth() { return genDepth; }
    public Direction getOrientation() { return orientation; }
    /**
     * Only the direction is stored; Minecraft's setOrientation also sets the mirror and rotation
     * that its placeBlock applies to block states.
     */
    public void setOrientation(Direction orientation) { this.orientation = orientation; }
    public void move(int dx, int dy, int dz) { boundingBox.move(dx, dy, dz); }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos pivot);

    /** The saved form: type id, box, depth and orientation, then the piece's own fields. */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        var id = net.minecraft.core.registries.BuiltInRegistries.registry(net.minecraft.core.registries.Registries.STRUCTURE_PIECE).getKey(type);
        if (id != null) tag.putString("id", id.toString());
        tag.putIntArray("BB", new int[]{boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(), boundingBox.maxX(), boundingBox.maxY(), boundingBox.maxZ()});
        tag.putInt("O", orientation == null ? -1 : orientation.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected int getWorldX(int x, int z) {
        if (orientation == null) return x;
        return switch (orientation) {
            case NORTH, SOUTH -> boundingBox.minX() + x;
            case WEST -> boundingBox.maxX() - z;
            default -> boundingBox.minX() + z;
        };
    }

    protected int getWorldY(int y) { return orientation == null ? y : boundingBox.minY() + y; }

    protected int getWorldZ(int x, int z) {
        if (orientation == null) return z;
        return switch (orientation) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            default -> boundingBox.minZ() + x;
        };
    }

    protected BlockPos.MutableBlockPos getWorldPos(int x, int y, int z) { return new BlockPos.MutableBlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z)); }

    /** Sets one block, but only inside the box being drawn (the current chunk). */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        // The state is written as given; Minecraft's placeBlock first mirrors and rotates it to
        // match the piece's orientation, so here stairs or doors keep their unrotated facing.
        if (box.isInside(pos) && level.ensureCanWrite(pos)) level.setBlock(pos, state, 2);
    }

    protected BlockState getBlock(WorldGenLevel level, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        return box.isInside(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    /** Fills a box: its faces with edge, its inside with inside; with keepAir, air stays air. */
    protected void generateBox(WorldGenLevel level, BoundingBox box, int x0, int y0, int z0, int x1, int y1, int z1, BlockState edge, BlockState inside, boolean keepAir) {
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++)
                for (int z = z0; z <= z1; z++) {
                    if (keepAir && getBlock(level, x, y, z, box).isAir()) continue;
                    boolean face = y == y0 || y == y1 || x == x0 || x == x1 || z == z0 || z == z1;
                    placeBlock(level, face ? edge : inside, x, y, z, box);
                }
    }

    /** Places a chest filled later from the loot table; false outside the box or where a chest already is. */
    protected boolean createChest(WorldGenLevel level, BoundingBox box, RandomSource random, int x, int y, int z, ResourceKey<LootTable> lootTable) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos) || level.getBlockState(pos).is(Blocks.CHEST)) return false;
        // The chest keeps its default facing; Minecraft turns it away from neighbouring solid
        // blocks before setting it.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 2);
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) chest.setLootTable(lootTable, random.nextLong());
        return true;
    }

    /** The point a locate command reports for this piece: its box centre. */
    public BlockPos getLocatorPosition() { return boundingBox.getCenter(); }
}
