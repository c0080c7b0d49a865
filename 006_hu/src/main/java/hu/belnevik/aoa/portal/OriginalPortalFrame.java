/*
 * Checks the frame around a power rune for an AoA portal and fills its opening. The frame is the
 * PATTERN ring of 18 positions in a vertical plane, with the power rune at bottom centre, and must
 * hold 13 frame stones plus the four other runes once each. test picks one or both orientations
 * from the clicked face and reports whether the frame is invalid, already lit, or ready on an
 * axis. activate accepts only a ready result and writes the portal state into the 3x4 opening.
 */
package hu.belnevik.aoa.portal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Validation and activation of the original 5x6 AoA portal frame around a 3x4 opening.
 */
public final class OriginalPortalFrame {
    // Frame positions relative to the power rune: bottom and top rows plus both side columns
    public static final List<BlockPos> PATTERN;
    static {
        List<BlockPos> positions = new ArrayList<>();
        // Rows give 5 + 5 positions and columns 4 + 4, so 18 in all, including (0,0,0), where the
        // power rune sits.
        for (int x = -2; x <= 2; x++) { positions.add(new BlockPos(x, 0, 0)); positions.add(new BlockPos(x, 5, 0)); }
        for (int y = 1; y < 5; y++) { positions.add(new BlockPos(-2, y, 0)); positions.add(new BlockPos(2, y, 0)); }
        PATTERN = List.copyOf(positions);
    }

    /**
     * The axis results are the only ones activate accepts.
     */
    public enum Result { INVALID, EXISTING, NORTH_SOUTH, EAST_WEST }

    /**
     * Blocks in legacyStones are accepted as frame stones in addition to stone.
     */
    public record Palette(Block stone, Block power, Block travel, Block reality, Block space, Block direction, Set<Block> legacyStones) {
        public Palette(Block stone, Block power, Block travel, Block reality, Block space, Block direction) { this(stone, power, travel, reality, space, direction, Set.of()); }

        public Palette {
            Set<Block> runes = Set.of(power, travel, reality, space, direction);
            // The five runes must be distinct blocks; a repeat is rejected with
            // IllegalArgumentException.
            if (runes.size() != 5) throw new IllegalArgumentException("Original five distinct functional runes required");
            Objects.requireNonNull(stone);
            legacyStones = Set.copyOf(legacyStones);
            // A stone that is also a rune would be counted twice, so such palettes are rejected.
            if (runes.contains(stone) || !Collections.disjoint(runes, legacyStones)) throw new IllegalArgumentException("Frame stones must not be runes");
        }
        public boolean acceptsStone(Block block) { return block == stone || legacyStones.contains(block); }
    }

    /**
     * Relative x runs along world X when east is false and along world Z when true: relative (-2,
     * 3, 0) with east becomes correct.offset(0, 3, -2).
     */
    private static BlockPos offset(BlockPos correct, BlockPos relative, boolean east) {
        return correct.offset(east ? 0 : relative.getX(), relative.getY(), east ? relative.getX() : 0);
    }

    public static Result test(Level level, BlockPos correct, Direction side, Block ignited, Predicate<Block> compatible, Palette palette) {
        if (!level.getBlockState(correct).is(palette.power())) return Result.INVALID;
        // A north or south face tests a frame spread along X, an east or west face one spread
        // along Z; up or down tries X first, then Z.
        if (side == Direction.NORTH || side == Direction.SOUTH) return orientation(level, correct, false, ignited, compatible, palette);
        if (side == Direction.EAST || side == Direction.WEST) return orientation(level, correct, true, ignited, compatible, palette);
        Result north = orientation(level, correct, false, ignited, compatible, palette);
        return north == Result.INVALID ? orientation(level, correct, true, ignited, compatible, palette) : north;
    }

    /** The frame needs 13 stones and the four other runes once each; then the 3x4 opening must be replaceable or already lit. */
    private static Result orientation(Level level, BlockPos correct, boolean east, Block ignited, Predicate<Block> compatible, Palette palette) {
        int stones = 0;
        Set<Block> nativeRunes = new HashSet<>();
        Set<Block> suppliedRunes = Set.of(palette.travel(), palette.reality(), palette.space(), palette.direction());
        // A supplied rune seen twice fails at once; the power rune and any other block are skipped
        // here and fail the count check below.
        for (BlockPos relative : PATTERN) {
            Block found = level.getBlockState(offset(correct, relative, east)).getBlock();
            if (palette.acceptsStone(found)) stones++;
            else if (suppliedRunes.contains(found) && !nativeRunes.add(found)) return Result.INVALID;
        }
        // 13 stones + 4 runes + the power rune fill all 18 positions.
        if (stones != 13 || nativeRunes.size() != 4) return Result.INVALID;
        // The 12 interior cells: a lit cell gives EXISTING, other compatible blocks are left to be
        // overwritten, and anything else must be replaceable.
        for (int x = -1; x <= 1; x++) for (int y = 1; y < 5; y++) {
            BlockState state = level.getBlockState(offset(correct, new BlockPos(x, y, 0), east));
            if (compatible.test(state.getBlock())) { if (state.is(ignited)) return Result.EXISTING; }
            else if (!state.canBeReplaced()) return Result.INVALID;
        }
        return east ? Result.EAST_WEST : Result.NORTH_SOUTH;
    }

    public static void activate(Level level, BlockPos correct, Result state, BlockState flush) {
        if (state != Result.NORTH_SOUTH && state != Result.EAST_WEST) throw new IllegalArgumentException("Validated original frame required");
        boolean east = state == Result.EAST_WEST;
        // An east-west frame gets facing east, so Gate's thin shape spans the frame's Z plane.
        BlockState placed = flush.hasProperty(HorizontalDirectionalBlock.FACING)
                ? flush.setValue(HorizontalDirectionalBlock.FACING, east ? Direction.EAST : Direction.NORTH) : flush;
        for (int x = -1; x <= 1; x++) for (int y = 1; y < 5; y++) level.setBlock(offset(correct, new BlockPos(x, y, 0), east), placed, Block.UPDATE_ALL);
    }
}
