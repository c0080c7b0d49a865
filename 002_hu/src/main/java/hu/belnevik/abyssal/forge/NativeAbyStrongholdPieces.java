/*
 * The pieces of the Abyssal Wasteland stronghold and the weighted table that picks them. A layout
 * grows from a Stairs2 start: each piece asks for children ahead, to its left or to its right, and
 * a child is drawn from the table (limited kinds run out, the portal room comes only deep enough
 * down the tree) and kept when its box clears every piece so far; where nothing fits a short dead
 * end corridor is tried. Rooms are hollow abyssal brick boxes with some cracked bricks; doorways
 * are cut where children join. The portal room is drawn from NativeAbyssalPortalRoom's plan.
 */
package hu.belnevik.abyssal.forge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * WEIGHTS is static and shared by every layout, so prepareStructurePieces must run before a layout
 * grows; the placed counts then build up across all pick calls until the next refill.
 */
public final class NativeAbyStrongholdPieces {
    /**
     * The shape shared by every piece's static create, so that a table row can build its piece;
     * create gives null when the piece's box does not fit.
     */
    @FunctionalInterface private interface Factory { NativeAbyStrongholdPiece create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth); }

    /** One row of the table: how likely, how many at most (0: no limit), how many so far. */
    private static final class Weight {
        /**
         * placed is the only field that changes, and it rises only when a piece from this row is
         * kept; minDepth is compared with the depth that next has already raised by one.
         */
        final Factory factory; final int weight, limit, minDepth; int placed;
        Weight(Factory factory, int weight, int limit, int minDepth) { this.factory = factory; this.weight = weight; this.limit = limit; this.minDepth = minDepth; }
        /**
         * Example: Prison has limit 5, so after five kept prisons this gives false; PortalRoom has
         * limit 1 and minDepth 6, so it is offered only to children at depth 6 or more, and at
         * most once per refill.
         */
        boolean usable(int depth) { return (limit == 0 || placed < limit) && depth >= minDepth; }
    }

    /**
     * pick walks the rows in list order, so the order decides which row a given roll lands on.
     */
    private static final List<Weight> WEIGHTS = new ArrayList<>();

    /** Refills the table for a new layout attempt. */
    public static void prepareStructurePieces() {
        // Clearing and adding new Weight objects is what sets every placed count back to zero.
        WEIGHTS.clear();
        // The weights sum to 135; at depths below 6 the portal row is left out, so a roll is drawn
        // from 115 until some limited rows run out.
        WEIGHTS.add(new Weight(Straight::create, 40, 0, 0));
        WEIGHTS.add(new Weight(Prison::create, 5, 5, 0));
        WEIGHTS.add(new Weight(LeftTurn::create, 20, 0, 0));
        WEIGHTS.add(new Weight(RightTurn::create, 20, 0, 0));
        WEIGHTS.add(new Weight(RoomCrossing::create, 10, 6, 0));
        WEIGHTS.add(new Weight(StairsStraight::create, 5, 5, 0));
        WEIGHTS.add(new Weight(Stairs::create, 5, 5, 0));
        WEIGHTS.add(new Weight(Crossing::create, 5, 4, 0));
        WEIGHTS.add(new Weight(ChestCorridor::create, 5, 4, 0));
        // Weight 20, at most one, and only from depth 6 on: the portal room can appear only once
        // the tree is at least six steps deep.
        WEIGHTS.add(new Weight(PortalRoom::create, 20, 1, 6));
    }

    /** Adds a child at the given door, or nothing when the tree is too deep or too wide. */
    static NativeAbyStrongholdPiece next(Stairs2 start, List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
        // Growth stops past depth 50, or when the door lies more than 112 blocks in x or z from
        // the start's minimum corner; callers go on without the child.
        if (depth > 50 || Math.abs(x - start.getBoundingBox().minX()) > 112 || Math.abs(z - start.getBoundingBox().minZ()) > 112) return null;
        // The child gets the parent's depth plus one, so depth counts the steps from the start.
        NativeAbyStrongholdPiece piece = pick(pieces, random, x, y, z, facing, depth + 1, start);
        // The piece goes into pieces, so later boxes are checked against it, and also into the
        // start's field_75026_c list.
        if (piece != null) { pieces.add(piece); start.field_75026_c.add(piece); }
        return piece;
    }

    private static NativeAbyStrongholdPiece pick(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth, Stairs2 start) {
        // The total is summed once; a failed fit changes no placed count, so it stays correct
        // across all five attempts.
        int total = WEIGHTS.stream().filter(w -> w.usable(depth)).mapToInt(w -> w.weight).sum();
        // At most five rolls; when no row is usable the total is 0 and the loop is skipped,
        // straight to the corridor fallback.
        for (int attempt = 0; total > 0 && attempt < 5; attempt++) {
            // Example with total 115 and a roll of 50: Straight leaves 10, Prison leaves 5,
            // LeftTurn takes it to -15, so LeftTurn is tried.
            int roll = random.nextInt(total);
            for (Weight weight : WEIGHTS) {
                if (!weight.usable(depth)) continue;
                roll -= weight.weight;
                // The first usable row that brings the roll below zero is the one chosen; rows
                // that cannot be used are skipped without subtracting.
                if (roll >= 0) continue;
                NativeAbyStrongholdPiece piece = weight.factory.create(pieces, random, x, y, z, facing, depth);
                if (piece != null) {
                    weight.placed++;
                    // The start keeps a reference to the portal room it placed; the field stays
                    // null if none is placed.
                    if (piece instanceof PortalRoom) start.strongholdPortalRoom = (PortalRoom) piece;
                    return piece;
                }
                // A chosen piece that does not fit ends this attempt: the next row is not tried,
                // and a fresh roll starts instead.
                break;
            }
        }
        // Corridors are not in the table and are never counted; this may still give null when not
        // even a one block corridor fits.
        return Corridor.create(pieces, random, x, y, z, facing, depth);
    }

    /** The box is kept when it stays above y 10 and meets no piece placed so far. */
    private static BoundingBox fits(List<NativeAbyStrongholdPiece> pieces, BoundingBox box) {
        // Returning the box itself, or null, lets each create test and keep the box in one step.
        return box.minY() > 10 && NativeAbyStrongholdPiece.findIntersecting(pieces, box) == null ? box : null;
    }

    /** Shared drawing and joining helpers of every piece here. */
    abstract static class Room extends NativeAbyStrongholdPiece {
        /**
         * Cells flagged as edge become abyssal brick, about one in five of them cracked; every
         * other cell becomes cave air, which is how hollow clears the inside.
         */
        private static final NativeAbyStrongholdPiece.BlockSelector STONES = new NativeAbyStrongholdPiece.BlockSelector() {
            @Override public void selectBlocks(RandomSource random, int x, int y, int z, boolean edge) {
                blockstate = !edge ? Blocks.CAVE_AIR.defaultBlockState() : (random.nextFloat() < 0.2F ? NativeAbyStrongholdBlocks.CRACKED : NativeAbyStrongholdBlocks.BRICK).get().defaultBlockState();
            }
        };
        Room() {}
        /**
         * The orientation is set before the box; Stairs2 passes a null box here and assigns its
         * own right after.
         */
        Room(int depth, Direction facing, BoundingBox box) { super(depth); setOrientation(facing); boundingBox = box; }

        /**
         * The corners are inclusive local coordinates from 0, so each argument is the box span
         * minus one: a 5 by 5 by 7 Straight calls hollow(4, 4, 6).
         */
        void hollow(WorldGenLevel level, RandomSource random, BoundingBox chunk, int x1, int y1, int z1) {
            fillWithRandomizedBlocks(level, chunk, 0, 0, 0, x1, y1, z1, false, random, STONES);
        }
        /**
         * Clears a 3 by 3 opening across local x and y at one local z, so it always lands in a
         * front or back wall; door(1, 1, 0) opens x 1 to 3 and y 1 to 3 and leaves a one block
         * frame in a five wide wall.
         */
        void door(WorldGenLevel level, BoundingBox chunk, int x, int y, int z) {
            fillWithBlocks(level, chunk, x, y, z, x + 2, y + 2, z, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
        }
        /**
         * The child starts one block past the far face along the facing, with offX measured across
         * the piece from its minimum x or z. Example: a SOUTH facing piece with minX 100 and maxZ
         * 206, asked with offX 1, gives the child a door at x 101, z 207.
         */
        NativeAbyStrongholdPiece ahead(Stairs2 start, List<NativeAbyStrongholdPiece> pieces, RandomSource random, int offX, int offY) {
            Direction f = getOrientation(); BoundingBox b = boundingBox;
            return switch (f) {
                case NORTH -> next(start, pieces, random, b.minX() + offX, b.minY() + offY, b.minZ() - 1, f, genDepth);
                case SOUTH -> next(start, pieces, random, b.minX() + offX, b.minY() + offY, b.maxZ() + 1, f, genDepth);
                case WEST -> next(start, pieces, random, b.minX() - 1, b.minY() + offY, b.minZ() + offX, f, genDepth);
                // This branch covers EAST and any other facing, which all put the child past maxX.
                default -> next(start, pieces, random, b.maxX() + 1, b.minY() + offY, b.minZ() + offX, f, genDepth);
            };
        }
        /**
         * For a north or south facing piece, left means past minX going WEST and right means past
         * maxX going EAST; for an east or west facing piece, left means past minZ going NORTH and
         * right means past maxZ going SOUTH. offZ is measured along the piece from its minimum z
         * or x.
         */
        NativeAbyStrongholdPiece side(Stairs2 start, List<NativeAbyStrongholdPiece> pieces, RandomSource random, int offY, int offZ, boolean left) {
            Direction f = getOrientation(); BoundingBox b = boundingBox;
            return f.getAxis() == Direction.Axis.Z
                    ? next(start, pieces, random, left ? b.minX() - 1 : b.maxX() + 1, b.minY() + offY, b.minZ() + offZ, left ? Direction.WEST : Direction.EAST, genDepth)
                    : next(start, pieces, random, b.minX() + offZ, b.minY() + offY, left ? b.minZ() - 1 : b.maxZ() + 1, left ? Direction.NORTH : Direction.SOUTH, genDepth);
        }
    }

    /** A dead end of up to three blocks, used where no other piece fits. */
    public static class Corridor extends Room {
        public Corridor() {}
        Corridor(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static Corridor create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            // Tries depths of 4, 3 and then 2 blocks (length plus one) and keeps the first box
            // that fits, so the longest corridor that fits wins.
            for (int length = 3; length >= 1; length--) {
                BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -1, -1, 0, 5, 5, length + 1, facing));
                if (box != null) return new Corridor(depth, facing, box);
            }
            return null;
        }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            // The depth is read back from the box span along the facing axis, because the corridor
            // length is not stored; a length of 3 gives a span of 4 and hollows z up to 3.
            int depth = getOrientation().getAxis() == Direction.Axis.Z ? boundingBox.getZSpan() : boundingBox.getXSpan();
            hollow(level, random, chunk, 4, 4, depth - 1);
            // Only the entry is cut, which is what makes this a dead end.
            door(level, chunk, 1, 1, 0);
            return true;
        }
    }

    /** A 7 long corridor with doors on either side at random. */
    public static class Straight extends Room {
        boolean left, right;
        public Straight() {}
        /**
         * Each side opening is a separate coin flip drawn at construction, so buildComponent and
         * addComponentParts see the same choice; it is also saved and loaded through NBT.
         */
        Straight(int depth, RandomSource random, Direction facing, BoundingBox box) { super(depth, facing, box); left = random.nextInt(2) == 0; right = random.nextInt(2) == 0; }
        static Straight create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            // The -1, -1 offset puts the box one block aside and below the requested door
            // position, so the 3 wide door at local (1, 1) lines up with the parent's opening.
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -1, -1, 0, 5, 5, 7, facing));
            return box == null ? null : new Straight(depth, random, facing, box);
        }
        /**
         * Children are asked for ahead first, then left, then right; each kept child takes its
         * space, so an earlier one wins where boxes would meet.
         */
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) {
            ahead((Stairs2) start, pieces, random, 1, 1);
            // offY 1 and offZ 2 match the side openings that addComponentParts cuts at y 1 to 3
            // and z 2 to 4.
            if (left) side((Stairs2) start, pieces, random, 1, 2, true);
            if (right) side((Stairs2) start, pieces, random, 1, 2, false);
        }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 4, 4, 6);
            door(level, chunk, 1, 1, 0); door(level, chunk, 1, 1, 6);
            // The side openings are cut into the x 0 and x 4 walls, three tall and three long.
            if (left) fillWithBlocks(level, chunk, 0, 1, 2, 0, 3, 4, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
            if (right) fillWithBlocks(level, chunk, 4, 1, 2, 4, 3, 4, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
            return true;
        }
        @Override protected void writeStructureToNBT(CompoundTag tag) { tag.putBoolean("Left", left); tag.putBoolean("Right", right); }
        /**
         * A missing key reads as false, so the side opening is neither cut nor grown.
         */
        @Override protected void readStructureFromNBT(CompoundTag tag, StructureTemplateManager templates) { left = tag.getBooleanOr("Left", false); right = tag.getBooleanOr("Right", false); }
    }

    /** A corridor with a loot chest in a side niche. */
    public static class ChestCorridor extends Room {
        /**
         * Kept so that a later call for another chunk does not place a second chest; saved under
         * "Chest".
         */
        boolean hasMadeChest;
        public ChestCorridor() {}
        ChestCorridor(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static ChestCorridor create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -1, -1, 0, 5, 5, 7, facing));
            return box == null ? null : new ChestCorridor(depth, facing, box);
        }
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) { ahead((Stairs2) start, pieces, random, 1, 1); }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 4, 4, 6);
            door(level, chunk, 1, 1, 0); door(level, chunk, 1, 1, 6);
            // Only the call whose chunk holds local (3, 1, 3) places the chest and sets the flag.
            if (!hasMadeChest && chunk.isInside(getWorldPos(3, 1, 3))) { hasMadeChest = true; generateChest(level, chunk, random, 3, 1, 3, NativeAbyStronghold.CORRIDOR_LOOT); }
            return true;
        }
        @Override protected void writeStructureToNBT(CompoundTag tag) { tag.putBoolean("Chest", hasMadeChest); }
        @Override protected void readStructureFromNBT(CompoundTag tag, StructureTemplateManager templates) { hasMadeChest = tag.getBooleanOr("Chest", false); }
    }

    /** A five block square turning left. */
    public static class LeftTurn extends Room {
        public LeftTurn() {}
        LeftTurn(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static LeftTurn create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -1, -1, 0, 5, 5, 5, facing));
            return box == null ? null : new LeftTurn(depth, facing, box);
        }
        /**
         * A left turn grows only to its side, at offsets 1 and 1; it cuts no opening ahead.
         */
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) { side((Stairs2) start, pieces, random, 1, 1, true); }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 4, 4, 4);
            door(level, chunk, 1, 1, 0);
            // The left opening is in the x 0 wall at z 1 to 3; RightTurn cuts the same opening in
            // the x 4 wall.
            fillWithBlocks(level, chunk, 0, 1, 1, 0, 3, 3, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
            return true;
        }
    }

    /** A five block square turning right. */
    public static class RightTurn extends Room {
        public RightTurn() {}
        RightTurn(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static RightTurn create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -1, -1, 0, 5, 5, 5, facing));
            return box == null ? null : new RightTurn(depth, facing, box);
        }
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) { side((Stairs2) start, pieces, random, 1, 1, false); }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 4, 4, 4);
            door(level, chunk, 1, 1, 0);
            fillWithBlocks(level, chunk, 4, 1, 1, 4, 3, 3, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
            return true;
        }
    }

    /** A stair shaft going down seven blocks. */
    public static class Stairs extends Room {
        public Stairs() {}
        Stairs(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static Stairs create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            // The box starts 7 below the request and is 11 tall, so the entry door at local y 7 is
            // level with the parent's opening and the exit at local y 1 is 6 blocks lower.
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -1, -7, 0, 5, 11, 5, facing));
            return box == null ? null : new Stairs(depth, facing, box);
        }
        /**
         * offY 1 matches the exit door at local y 1 on the far wall z 4.
         */
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) { ahead((Stairs2) start, pieces, random, 1, 1); }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 4, 10, 4);
            door(level, chunk, 1, 7, 0); door(level, chunk, 1, 1, 4);
            BlockState step = NativeAbyStrongholdBlocks.SLAB.get().defaultBlockState();
            // Two rows of three slabs stepping down one per block: i 0 gives (1, 6, 1), i 2 gives
            // (3, 4, 1), i 3 gives (1, 3, 3) and i 5 gives (3, 1, 3).
            for (int i = 0; i < 6; i++) placeBlock(level, step, 1 + i % 3, 6 - i, 1 + i / 3 * 2, chunk);
            return true;
        }
    }

    /** The start of every layout: a stair shaft that keeps the queue of pieces still to grow. */
    public static class Stairs2 extends Stairs {
        /**
         * next appends every piece it keeps here, so the list holds each child in the order it was
         * added.
         */
        public final List<NativeAbyStrongholdPiece> field_75026_c = new ArrayList<>();
        public PortalRoom strongholdPortalRoom;
        public Stairs2() {}
        public Stairs2(int depth, RandomSource random, int x, int z) {
            super(depth, Direction.Plane.HORIZONTAL.getRandomDirection(random), null);
            // The box is fixed at y 64 with no offset, so the start's minimum corner sits at the
            // given x and z and 64 is its lowest level; with no buildComponent of its own, it
            // grows ahead as Stairs does.
            boundingBox = BoundingBox.orientBox(x, 64, z, 0, 0, 0, 5, 11, 5, getOrientation());
        }
    }

    /** A straight flight of stairs seven blocks down. */
    public static class StairsStraight extends Room {
        public StairsStraight() {}
        StairsStraight(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static StairsStraight create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            // Like Stairs it drops 7 for the entry at local y 7, but it is 8 long so the exit
            // opens at local z 7.
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -1, -7, 0, 5, 11, 8, facing));
            return box == null ? null : new StairsStraight(depth, facing, box);
        }
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) { ahead((Stairs2) start, pieces, random, 1, 1); }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 4, 10, 7);
            door(level, chunk, 1, 7, 0); door(level, chunk, 1, 1, 7);
            BlockState stairs = NativeAbyStrongholdBlocks.COBBLE_STAIRS.get().defaultBlockState();
            // One full width row of stairs per step: i 0 lays x 1 to 3 at y 6 and z 1, i 5 lays
            // them at y 1 and z 6.
            for (int i = 0; i < 6; i++) fillWithBlocks(level, chunk, 1, 6 - i, 1 + i, 3, 6 - i, 1 + i, stairs, stairs, false);
            return true;
        }
    }

    /** A wide room with doors ahead and on both sides, and sometimes a loot chest. */
    public static class RoomCrossing extends Room {
        int roomType;
        public RoomCrossing() {}
        /**
         * Types 0, 1 and 2 are equally likely: 0 builds a 3 by 3 by 3 brick pillar in the middle,
         * 2 places a loot chest, 1 leaves the room empty.
         */
        RoomCrossing(int depth, RandomSource random, Direction facing, BoundingBox box) { super(depth, facing, box); roomType = random.nextInt(3); }
        static RoomCrossing create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            // The -4 offset puts the request point at local x 4, where the 3 wide entry door
            // starts in this 11 wide room.
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -4, -1, 0, 11, 7, 11, facing));
            return box == null ? null : new RoomCrossing(depth, random, facing, box);
        }
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) {
            // offX 4 matches the far door at x 4; the side offsets 1 and 4 match the openings at y
            // 1 to 3 and z 4 to 6.
            ahead((Stairs2) start, pieces, random, 4, 1);
            side((Stairs2) start, pieces, random, 1, 4, true);
            side((Stairs2) start, pieces, random, 1, 4, false);
        }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 10, 6, 10);
            door(level, chunk, 4, 1, 0); door(level, chunk, 4, 1, 10);
            fillWithBlocks(level, chunk, 0, 1, 4, 0, 3, 6, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
            fillWithBlocks(level, chunk, 10, 1, 4, 10, 3, 6, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
            if (roomType == 0) fillWithBlocks(level, chunk, 4, 1, 4, 6, 3, 6, NativeAbyStrongholdBlocks.BRICK.get().defaultBlockState(), NativeAbyStrongholdBlocks.BRICK.get().defaultBlockState(), false);
            else if (roomType == 2) generateChest(level, chunk, random, 3, 1, 8, NativeAbyStronghold.CROSSING_LOOT);
            return true;
        }
        @Override protected void writeStructureToNBT(CompoundTag tag) { tag.putInt("Type", roomType); }
        /**
         * A missing key reads as 0, which loads the room as the pillar type.
         */
        @Override protected void readStructureFromNBT(CompoundTag tag, StructureTemplateManager templates) { roomType = tag.getIntOr("Type", 0); }
    }

    /** A tall hall with doors at both levels and sides. */
    public static class Crossing extends Room {
        public Crossing() {}
        Crossing(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static Crossing create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            // The box starts 3 below the request, so the doors at local y 3 are level with the
            // parent's opening; it is 10 wide, so the far side wall is at x 9.
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -4, -3, 0, 10, 9, 11, facing));
            return box == null ? null : new Crossing(depth, facing, box);
        }
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) {
            ahead((Stairs2) start, pieces, random, 4, 3);
            // offY 3 and offZ 4 match the side openings at y 3 to 5 and z 4 to 6 in the x 0 and x
            // 9 walls.
            side((Stairs2) start, pieces, random, 3, 4, true);
            side((Stairs2) start, pieces, random, 3, 4, false);
        }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 9, 8, 10);
            door(level, chunk, 4, 3, 0); door(level, chunk, 4, 3, 10);
            fillWithBlocks(level, chunk, 0, 3, 4, 0, 5, 6, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
            fillWithBlocks(level, chunk, 9, 3, 4, 9, 5, 6, Blocks.CAVE_AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(), false);
            // A full layer of slabs at local y 2 fills the inside just below the door level.
            fillWithBlocks(level, chunk, 1, 2, 1, 8, 2, 9, NativeAbyStrongholdBlocks.SLAB.get().defaultBlockState(), NativeAbyStrongholdBlocks.SLAB.get().defaultBlockState(), false);
            return true;
        }
    }

    /** A corridor past barred cells with doors. */
    public static class Prison extends Room {
        public Prison() {}
        Prison(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static Prison create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            // Nine wide so that the bars down the middle at x 4 split the hall into two halves.
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -1, -1, 0, 9, 5, 11, facing));
            return box == null ? null : new Prison(depth, facing, box);
        }
        @Override public void buildComponent(NativeAbyStrongholdPiece start, List<NativeAbyStrongholdPiece> pieces, RandomSource random) { ahead((Stairs2) start, pieces, random, 1, 1); }
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            hollow(level, random, chunk, 8, 4, 10);
            door(level, chunk, 1, 1, 0); door(level, chunk, 1, 1, 10);
            BlockState bars = NativeAbyStrongholdBlocks.FENCE.get().defaultBlockState();
            fillWithBlocks(level, chunk, 4, 1, 1, 4, 3, 9, bars, bars, false);
            // The doors are placed after the bars, so they replace the bars in those two cells at
            // z 3 and z 7.
            for (int z : new int[]{3, 7}) placeBlock(level, NativeAbyStrongholdBlocks.DOOR.get().defaultBlockState(), 4, 1, z, chunk);
            return true;
        }
    }

    /** The end of the search: the room with the powerstone, drawn from NativeAbyssalPortalRoom's plan. */
    public static class PortalRoom extends Room {
        /**
         * Set once the spawner is configured, so a later call for another chunk leaves it alone;
         * saved under "Mob".
         */
        boolean hasSpawner;
        public PortalRoom() {}
        PortalRoom(int depth, Direction facing, BoundingBox box) { super(depth, facing, box); }
        static PortalRoom create(List<NativeAbyStrongholdPiece> pieces, RandomSource random, int x, int y, int z, Direction facing, int depth) {
            // The same -4 offset as RoomCrossing puts the entry at local x 4 of this 11 wide, 16
            // long room.
            BoundingBox box = fits(pieces, BoundingBox.orientBox(x, y, z, -4, -1, 0, 11, 8, 16, facing));
            return box == null ? null : new PortalRoom(depth, facing, box);
        }
        NativeAbyssalStronghold.Site site() {
            // The site is rebuilt from startChunkKey, split into chunk x and z, plus the box's
            // minimum corner and the facing, so every call gets the same plan.
            return new NativeAbyssalStronghold.Site(ChunkPos.getX(startChunkKey), ChunkPos.getZ(startChunkKey), boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(), getOrientation(), startChunkKey);
        }
        /** Writes the plan's cells inside this chunk; the spawner gets its zombie and the powerstone is recorded. */
        @Override public boolean addComponentParts(WorldGenLevel level, RandomSource random, BoundingBox chunk) {
            NativeAbyssalStronghold.Site site = site();
            // The whole plan is built on every call, but only the cells inside the current chunk
            // box are written, so each chunk sets its own share of the room.
            for (var cell : NativeAbyssalPortalRoom.plan(site).entrySet())
                if (chunk.isInside(cell.getKey())) level.setBlock(cell.getKey(), cell.getValue(), Block.UPDATE_CLIENTS);
            BlockPos spawner = site.spawner();
            // This comes after the plan's blocks are set, because the block entity is checked at
            // the spawner position; it is set up only when that cell is in this chunk and holds a
            // SpawnerBlockEntity.
            if (!hasSpawner && chunk.isInside(spawner) && level.getBlockEntity(spawner) instanceof SpawnerBlockEntity entity) {
                hasSpawner = true;
                NativeAbyStronghold.configureSpawner(entity, random);
            }
            // There is no flag here, so the powerstone is recorded on every call whose chunk holds
            // it.
            if (chunk.isInside(site.powerstone())) NativeAbyStronghold.recordPowerstone(level, startChunkKey, site.powerstone());
            return true;
        }
        @Override protected void writeStructureToNBT(CompoundTag tag) { tag.putBoolean("Mob", hasSpawner); }
        @Override protected void readStructureFromNBT(CompoundTag tag, StructureTemplateManager templates) { hasSpawner = tag.getBooleanOr("Mob", false); }
    }

    /**
     * Only static members and nested types, so instances are never made.
     */
    private NativeAbyStrongholdPieces() {}
}
