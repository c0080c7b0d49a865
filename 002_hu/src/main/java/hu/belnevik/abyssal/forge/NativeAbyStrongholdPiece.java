/*
 * Base class for stronghold pieces: subclasses lay out children in buildComponent and draw blocks
 * in addComponentParts, while this class handles saving, loading, gating and failure tracking.
 * Saved pieces carry their class name, a schema number, a failed flag, the start chunk key and the
 * whole-structure bounds. load switches on the name to build the matching subclass and restores
 * these fields together with the base bounding box, depth and orientation. postProcess draws only
 * in the wasteland dimension, reports the start as rejected when the whole stronghold overlaps a
 * reserved area, and keeps a failed draw in authorState so it is not retried.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class NativeAbyStrongholdPiece extends StructurePiece {
    /**
     * Bounds of the entire stronghold, checked against reservations before drawing; a null value
     * means the piece reports its start as rejected. On load it defaults to the piece's own box.
     */
    protected BoundingBox wholeBounds;
    /**
     * Packed start chunk key: the low 32 bits hold the chunk x and the high 32 bits the chunk z.
     */
    protected long startChunkKey;
    private NativeAbyStrongholdPieceState authorState = new NativeAbyStrongholdPieceState();

    /**
     * Used by load, which then overwrites the bounds, depth and orientation.
     */
    protected NativeAbyStrongholdPiece() {
        this(0);
    }

    protected NativeAbyStrongholdPiece(int genDepth) {
        super(NativeAbyStronghold.PIECE.get(), genDepth, new BoundingBox(0, 0, 0, 0, 0, 0));
    }

    /**
     * Adds no child pieces by default.
     */
    public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) { }

    /**
     * Returning false marks the piece failed, and it is never drawn again.
     */
    public abstract boolean addComponentParts(WorldGenLevel world, RandomSource random, BoundingBox box);

    /**
     * Runs after the base keys are written, so a subclass writing one of those keys overwrites it.
     */
    protected void writeStructureToNBT(CompoundTag tag) {
    }

    protected void readStructureFromNBT(CompoundTag tag, StructureTemplateManager templates) {
    }

    /**
     * Synchronized on the piece, the same lock postProcess holds, so saving never reads the failed
     * flag in the middle of drawing.
     */
    protected final synchronized void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("AuthorPieceSchema", NativeAbyStrongholdPieceState.SCHEMA); // pieces saved without this schema restore as failed
        tag.putBoolean("AuthorFailed", authorState.failed());
        // load switches on this simple class name, so renaming a subclass stops its saved pieces
        // from loading.
        tag.putString("AuthorPiece", getClass().getSimpleName());
        tag.putLong("AuthorStartChunk", startChunkKey);
        if (wholeBounds != null) {
            tag.putIntArray("AuthorWholeBB", new int[] {
                    wholeBounds.minX(), wholeBounds.minY(), wholeBounds.minZ(),
                    wholeBounds.maxX(), wholeBounds.maxY(), wholeBounds.maxZ()});
        }
        writeStructureToNBT(tag);
    }

    public static NativeAbyStrongholdPiece load(StructurePieceSerializationContext context, CompoundTag tag) {
        // A missing name reads as the empty string and throws like any unknown name.
        NativeAbyStrongholdPiece piece = switch (tag.getStringOr("AuthorPiece", "")) {
            case "Stairs" -> new NativeAbyStrongholdPieces.Stairs();
            case "Stairs2" -> new NativeAbyStrongholdPieces.Stairs2();
            case "Straight" -> new NativeAbyStrongholdPieces.Straight();
            case "PortalRoom" -> new NativeAbyStrongholdPieces.PortalRoom();
            case "Prison" -> new NativeAbyStrongholdPieces.Prison();
            case "ChestCorridor" -> new NativeAbyStrongholdPieces.ChestCorridor();
            case "RoomCrossing" -> new NativeAbyStrongholdPieces.RoomCrossing();
            case "StairsStraight" -> new NativeAbyStrongholdPieces.StairsStraight();
            case "LeftTurn" -> new NativeAbyStrongholdPieces.LeftTurn();
            case "RightTurn" -> new NativeAbyStrongholdPieces.RightTurn();
            case "Crossing" -> new NativeAbyStrongholdPieces.Crossing();
            case "Corridor" -> new NativeAbyStrongholdPieces.Corridor();
            default -> throw new IllegalArgumentException("Unknown author stronghold piece");
        };
        // A tag without a schema reads as 0 and so restores as failed.
        piece.authorState = NativeAbyStrongholdPieceState.restore(tag.getIntOr("AuthorPieceSchema", 0),
                tag.getBooleanOr("AuthorFailed", false));
        int[] bb = tag.getIntArray("BB").orElseThrow();
        if (bb.length != 6) throw new IllegalArgumentException("Invalid piece bounds");
        piece.boundingBox = new BoundingBox(bb[0], bb[1], bb[2], bb[3], bb[4], bb[5]);
        piece.genDepth = tag.getIntOr("GD", 0);
        // -1 stands for no orientation.
        int orientation = tag.getIntOr("O", -1);
        piece.setOrientation(orientation < 0 ? null : Direction.from2DDataValue(orientation));
        piece.startChunkKey = tag.getLongOr("AuthorStartChunk", 0L);
        int[] whole = tag.getIntArray("AuthorWholeBB").orElse(bb);
        if (whole.length != 6) throw new IllegalArgumentException("Invalid whole structure bounds");
        piece.wholeBounds = new BoundingBox(whole[0], whole[1], whole[2], whole[3], whole[4], whole[5]);
        // Subclass fields are read last, after all base state is in place.
        piece.readStructureFromNBT(tag, context.structureTemplateManager());
        return piece;
    }

    public final synchronized void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                               RandomSource random, BoundingBox chunk, ChunkPos current,
                                               BlockPos dataCorner) {
        if (authorState.failed()) {
            return;
        }
        if (!level.getLevel().dimension().equals(NativeWasteland.DIMENSION)) {
            return;
        }
        if (wholeBounds == null || NativeAbyStrongholdProtection.reserved(level, wholeBounds)) {
            NativeAbyStronghold.recordRejected(level, startChunkKey);
            return;
        }

        // On a failed draw, the current chunk and the start chunk are marked unsaved, so both are
        // written again and the failed state is saved with them.
        if (!authorState.generate(() -> addComponentParts(level, random, chunk))) {
            level.getChunk(current.x(), current.z()).markUnsaved();
            // Truncation yields x and the arithmetic shift yields z, e.g. the key for chunk (5,
            // -3) decodes back to 5 and -3.
            int startX = (int) startChunkKey;
            int startZ = (int) (startChunkKey >> 32);
            // The start chunk is touched only if it is available, so an absent chunk is never
            // requested here.
            if (level.hasChunk(startX, startZ)) {
                level.getChunk(startX, startZ).markUnsaved();
            }
        }
    }

    @Override
    protected void placeBlock(WorldGenLevel world, BlockState state, int x, int y, int z, BoundingBox box) {
        super.placeBlock(world, state, x, y, z, box);
        // Converts piece-local coordinates to world coordinates using the piece's orientation.
        BlockPos.MutableBlockPos position = this.getWorldPos(x, y, z);
        // Fences and stairs inside the box are marked for post-processing, so their shapes are
        // updated to connect with neighbours.
        if (box.isInside(position) && (state.getBlock() instanceof FenceBlock || state.getBlock() instanceof StairBlock)) {
            world.getChunk(position).markPosForPostProcessing(position);
        }
    }

    /**
     * Returns the first overlapping piece in list order, or null when nothing overlaps.
     */
    static NativeAbyStrongholdPiece findIntersecting(List<NativeAbyStrongholdPiece> pieces, BoundingBox box) {
        for (NativeAbyStrongholdPiece piece : pieces) {
            if (piece.boundingBox.intersects(box)) {
                return piece;
            }
        }
        return null;
    }

    protected void setBlockState(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox chunk) {
        this.placeBlock(level, state, x, y, z, chunk);
    }

    protected void fillWithBlocks(WorldGenLevel level, BoundingBox chunk, int minX, int minY, int minZ,
                                  int maxX, int maxY, int maxZ, BlockState outside, BlockState inside,
                                  boolean preserveAir) {
        this.generateBox(level, chunk, minX, minY, minZ, maxX, maxY, maxZ, outside, inside, preserveAir);
    }

    protected void fillWithRandomizedBlocks(WorldGenLevel level, BoundingBox chunk, int minX, int minY, int minZ,
                                            int maxX, int maxY, int maxZ, boolean preserveAir,
                                            RandomSource random, BlockSelector selector) {
        // Random draws follow the y, x, z loop order, so reordering the loops changes what the
        // same seed generates. With preserveAir set, air positions are skipped.
        for (int y = minY; y <= maxY; ++y) {
            for (int x = minX; x <= maxX; ++x) {
                for (int z = minZ; z <= maxZ; ++z) {
                    if (!preserveAir || !this.getBlock(level, x, y, z, chunk).isAir()) {
                        // edge is true on any face of the box, letting the selector choose a wall
                        // block there.
                        selector.selectBlocks(random, x, y, z, y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ);
                        this.placeBlock(level, selector.blockstate, x, y, z, chunk);
                    }
                }
            }
        }
    }

    protected boolean generateChest(WorldGenLevel level, BoundingBox chunk, RandomSource random,
                                    int x, int y, int z, ResourceKey<LootTable> loot) {
        return this.createChest(level, chunk, random, x, y, z, loot);
    }

    /**
     * Checks only the six faces of the piece box grown by one block and clipped to the chunk box,
     * and returns at the first fluid found. For example, piece minX 10 and chunk minX 16 gives a
     * scan from 16.
     */
    protected boolean isLiquidInBoundingBox(WorldGenLevel level, BoundingBox chunk) {
        int minX = Math.max(this.boundingBox.minX() - 1, chunk.minX());
        int minY = Math.max(this.boundingBox.minY() - 1, chunk.minY());
        int minZ = Math.max(this.boundingBox.minZ() - 1, chunk.minZ());
        int maxX = Math.min(this.boundingBox.maxX() + 1, chunk.maxX());
        int maxY = Math.min(this.boundingBox.maxY() + 1, chunk.maxY());
        int maxZ = Math.min(this.boundingBox.maxZ() + 1, chunk.maxZ());
        for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
                if (!level.getFluidState(new BlockPos(x, minY, z)).isEmpty()
                        || !level.getFluidState(new BlockPos(x, maxY, z)).isEmpty()) {
                    return true;
                }
            }
        }
        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                if (!level.getFluidState(new BlockPos(x, y, minZ)).isEmpty()
                        || !level.getFluidState(new BlockPos(x, y, maxZ)).isEmpty()) {
                    return true;
                }
            }
        }
        for (int z = minZ; z <= maxZ; ++z) {
            for (int y = minY; y <= maxY; ++y) {
                if (!level.getFluidState(new BlockPos(minX, y, z)).isEmpty()
                        || !level.getFluidState(new BlockPos(maxX, y, z)).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * selectBlocks sets blockstate, which the randomized fill reads right after each call.
     */
    public abstract static class BlockSelector {
        protected BlockState blockstate;

        public abstract void selectBlocks(RandomSource random, int x, int y, int z, boolean edge);
    }
}
