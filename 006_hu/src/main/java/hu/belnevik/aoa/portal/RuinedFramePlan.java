/*
 * Builds a fixed list of world positions and block states for a ruined frame structure, offset
 * from a given origin, without touching any world itself. The constructor walks the structure
 * layer by layer from y=0 to y=8 and appends one Cell per listed position through put. put
 * converts the call's (x, z, y) argument order into a real world offset. The first bit mask
 * decides which optional ancient-rock cells are appended, and the second decides which of four
 * rune blocks sit at the corners of an upright ring. The result is frozen into cells, so every
 * instance is fixed after construction and consumers only read it.
 */
package hu.belnevik.aoa.portal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Egy romos portalkeret terve: a kiindulo ponthoz kepest eltolt blokkok listaja.
 *
 * <p>Az elso maszk bitjei dontik el, mely opcionalis kozetblokkok kerulnek a tervbe,
 * a masodik maszk bitjei pedig azt, hogy melyik runa jelenik meg a kereten.</p>
 */
public final class RuinedFramePlan {

    /**
     * One planned placement: an absolute world position already shifted from the origin, paired
     * with the block state meant for it. Air states appear as ordinary cells, so a consumer that
     * places every cell also clears those spots.
     */
    public record Cell(BlockPos position, BlockState state) {
    }

    /**
     * Unmodifiable list in build order: layer y=0 first, up to y=8, and within each layer by x and
     * then ascending z. Positions the constructor never lists have no entry at all, which is
     * different from an air entry; the list alone says nothing about what should happen there.
     */
    public final List<Cell> cells;

    /**
     * vaz is the position that offset (0, 0, 0) maps to; the plan spans x 0..10, z 0..14 and y
     * 0..8 relative to it, always in the positive directions. Only bits 1, 2, 4, 8, 16 and 32 of
     * layout and bits 1, 2, 4 and 8 of runes are read; higher bits change nothing. With both
     * masks zero the plan still holds every fixed rock and air cell, but no optional rock and no
     * runes.
     */
    public RuinedFramePlan(BlockPos vaz, int layout, int runes) {
        // Working list, mutable while the layers are appended and copied into cells at the end.
        var c = new ArrayList<Cell>();
        // Block states are resolved once up front and shared by every Cell rather than looked up
        // per position.
        BlockState levego = Blocks.AIR.defaultBlockState();
        BlockState kozet = NetherAccess.ANCIENT_ROCK.get().defaultBlockState();
        // All four rune states are fetched even when runes selects none of them, so every lookup
        // has to succeed for construction to finish.
        BlockState irany = NetherAccess.RUNES.get("direction").get().defaultBlockState();
        BlockState ter = NetherAccess.RUNES.get("space").get().defaultBlockState();
        BlockState valosag = NetherAccess.RUNES.get("reality").get().defaultBlockState();
        BlockState utazas = NetherAccess.RUNES.get("travel").get().defaultBlockState();

        // az elso maszk egyes bitjei egy-egy opcionalis blokkcsoportot kapcsolnak be
        boolean resz1 = (layout & 1) != 0;
        // Example: layout = 37 sets bits 1, 4 and 32, so resz1, resz4 and resz32 are true
        // while resz2, resz8 and resz16 are false. Each flag is tested in several layers, so one
        // bit toggles scattered cells rather than one contiguous piece.
        boolean resz2 = (layout & 2) != 0;
        boolean resz4 = (layout & 4) != 0;
        boolean resz8 = (layout & 8) != 0;
        boolean resz16 = (layout & 0x10) != 0;
        boolean resz32 = (layout & 0x20) != 0;

        // y=0
        // x=0
        put(c, vaz, 0, 0, 0, kozet);
        put(c, vaz, 0, 1, 0, kozet);
        put(c, vaz, 0, 2, 0, kozet);
        put(c, vaz, 0, 3, 0, kozet);
        put(c, vaz, 0, 4, 0, kozet);
        put(c, vaz, 0, 5, 0, kozet);
        put(c, vaz, 0, 6, 0, kozet);
        put(c, vaz, 0, 7, 0, kozet);
        put(c, vaz, 0, 8, 0, kozet);
        put(c, vaz, 0, 9, 0, kozet);
        // Layer y=0 is a solid 11 by 15 slab of ancient rock, every x from 0 to 10 and z from 0 to
        // 14, except for the optional holes guarded by the flags. Here a cleared bit 1 leaves
        // position (0, 10) of the slab without a cell.
        if (resz1){
            put(c, vaz, 0, 10, 0, kozet);
        }
        put(c, vaz, 0, 11, 0, kozet);
        put(c, vaz, 0, 12, 0, kozet);
        put(c, vaz, 0, 13, 0, kozet);
        put(c, vaz, 0, 14, 0, kozet);

        // x=1
        put(c, vaz, 1, 0, 0, kozet);
        put(c, vaz, 1, 1, 0, kozet);
        put(c, vaz, 1, 2, 0, kozet);
        put(c, vaz, 1, 3, 0, kozet);
        put(c, vaz, 1, 4, 0, kozet);
        put(c, vaz, 1, 5, 0, kozet);
        put(c, vaz, 1, 6, 0, kozet);
        put(c, vaz, 1, 7, 0, kozet);
        // resz8 controls three separate holes in the slab: (1, 8), (8, 2) and the run (10, 2..5).
        if (resz8){
            put(c, vaz, 1, 8, 0, kozet);
        }
        put(c, vaz, 1, 9, 0, kozet);
        put(c, vaz, 1, 10, 0, kozet);
        put(c, vaz, 1, 11, 0, kozet);
        put(c, vaz, 1, 12, 0, kozet);
        put(c, vaz, 1, 13, 0, kozet);
        put(c, vaz, 1, 14, 0, kozet);

        // x=2
        put(c, vaz, 2, 0, 0, kozet);
        put(c, vaz, 2, 1, 0, kozet);
        put(c, vaz, 2, 2, 0, kozet);
        put(c, vaz, 2, 3, 0, kozet);
        put(c, vaz, 2, 4, 0, kozet);
        put(c, vaz, 2, 5, 0, kozet);
        put(c, vaz, 2, 6, 0, kozet);
        put(c, vaz, 2, 7, 0, kozet);
        put(c, vaz, 2, 8, 0, kozet);
        put(c, vaz, 2, 9, 0, kozet);
        put(c, vaz, 2, 10, 0, kozet);
        put(c, vaz, 2, 11, 0, kozet);
        put(c, vaz, 2, 12, 0, kozet);
        put(c, vaz, 2, 13, 0, kozet);
        put(c, vaz, 2, 14, 0, kozet);

        // x=3
        put(c, vaz, 3, 0, 0, kozet);
        put(c, vaz, 3, 1, 0, kozet);
        // With bit 32 clear the strip z=2..7 at x=3 is missing from the slab; the same flag also
        // guards (8, 8..12) here and two single cells in layer y=1.
        if (resz32){
            put(c, vaz, 3, 2, 0, kozet);
            put(c, vaz, 3, 3, 0, kozet);
            put(c, vaz, 3, 4, 0, kozet);
            put(c, vaz, 3, 5, 0, kozet);
            put(c, vaz, 3, 6, 0, kozet);
            put(c, vaz, 3, 7, 0, kozet);
        }
        put(c, vaz, 3, 8, 0, kozet);
        put(c, vaz, 3, 9, 0, kozet);
        put(c, vaz, 3, 10, 0, kozet);
        put(c, vaz, 3, 11, 0, kozet);
        put(c, vaz, 3, 12, 0, kozet);
        put(c, vaz, 3, 13, 0, kozet);
        put(c, vaz, 3, 14, 0, kozet);

        // x=4
        put(c, vaz, 4, 0, 0, kozet);
        put(c, vaz, 4, 1, 0, kozet);
        put(c, vaz, 4, 2, 0, kozet);
        put(c, vaz, 4, 3, 0, kozet);
        put(c, vaz, 4, 4, 0, kozet);
        put(c, vaz, 4, 5, 0, kozet);
        put(c, vaz, 4, 6, 0, kozet);
        put(c, vaz, 4, 7, 0, kozet);
        put(c, vaz, 4, 8, 0, kozet);
        put(c, vaz, 4, 9, 0, kozet);
        put(c, vaz, 4, 10, 0, kozet);
        put(c, vaz, 4, 11, 0, kozet);
        put(c, vaz, 4, 12, 0, kozet);
        put(c, vaz, 4, 13, 0, kozet);
        put(c, vaz, 4, 14, 0, kozet);

        // x=5
        put(c, vaz, 5, 0, 0, kozet);
        put(c, vaz, 5, 1, 0, kozet);
        // Bit 4 fills z=2..4 at x=5; it is also the flag for (5, 8) in layer y=2.
        if (resz4){
            put(c, vaz, 5, 2, 0, kozet);
            put(c, vaz, 5, 3, 0, kozet);
            put(c, vaz, 5, 4, 0, kozet);
        }
        put(c, vaz, 5, 5, 0, kozet);
        put(c, vaz, 5, 6, 0, kozet);
        put(c, vaz, 5, 7, 0, kozet);
        put(c, vaz, 5, 8, 0, kozet);
        put(c, vaz, 5, 9, 0, kozet);
        put(c, vaz, 5, 10, 0, kozet);
        put(c, vaz, 5, 11, 0, kozet);
        put(c, vaz, 5, 12, 0, kozet);
        put(c, vaz, 5, 13, 0, kozet);
        put(c, vaz, 5, 14, 0, kozet);

        // x=6
        put(c, vaz, 6, 0, 0, kozet);
        put(c, vaz, 6, 1, 0, kozet);
        put(c, vaz, 6, 2, 0, kozet);
        put(c, vaz, 6, 3, 0, kozet);
        put(c, vaz, 6, 4, 0, kozet);
        put(c, vaz, 6, 5, 0, kozet);
        put(c, vaz, 6, 6, 0, kozet);
        put(c, vaz, 6, 7, 0, kozet);
        put(c, vaz, 6, 8, 0, kozet);
        put(c, vaz, 6, 9, 0, kozet);
        put(c, vaz, 6, 10, 0, kozet);
        put(c, vaz, 6, 11, 0, kozet);
        put(c, vaz, 6, 12, 0, kozet);
        put(c, vaz, 6, 13, 0, kozet);
        put(c, vaz, 6, 14, 0, kozet);

        // x=7
        put(c, vaz, 7, 0, 0, kozet);
        put(c, vaz, 7, 1, 0, kozet);
        put(c, vaz, 7, 2, 0, kozet);
        put(c, vaz, 7, 3, 0, kozet);
        // Bit 2 covers this single cell and one more at (10, 2) in layer y=2.
        if (resz2){
            put(c, vaz, 7, 4, 0, kozet);
        }
        put(c, vaz, 7, 5, 0, kozet);
        put(c, vaz, 7, 6, 0, kozet);
        put(c, vaz, 7, 7, 0, kozet);
        put(c, vaz, 7, 8, 0, kozet);
        put(c, vaz, 7, 9, 0, kozet);
        put(c, vaz, 7, 10, 0, kozet);
        put(c, vaz, 7, 11, 0, kozet);
        put(c, vaz, 7, 12, 0, kozet);
        put(c, vaz, 7, 13, 0, kozet);
        put(c, vaz, 7, 14, 0, kozet);

        // x=8
        put(c, vaz, 8, 0, 0, kozet);
        put(c, vaz, 8, 1, 0, kozet);
        if (resz8){
            put(c, vaz, 8, 2, 0, kozet);
        }
        put(c, vaz, 8, 3, 0, kozet);
        put(c, vaz, 8, 4, 0, kozet);
        put(c, vaz, 8, 5, 0, kozet);
        put(c, vaz, 8, 6, 0, kozet);
        put(c, vaz, 8, 7, 0, kozet);
        // Two independent flags act on the same x=8 row: resz8 for z=2 above and resz32 for the
        // longer run z=8..12.
        if (resz32){
            put(c, vaz, 8, 8, 0, kozet);
            put(c, vaz, 8, 9, 0, kozet);
            put(c, vaz, 8, 10, 0, kozet);
            put(c, vaz, 8, 11, 0, kozet);
            put(c, vaz, 8, 12, 0, kozet);
        }
        put(c, vaz, 8, 13, 0, kozet);
        put(c, vaz, 8, 14, 0, kozet);

        // x=9
        put(c, vaz, 9, 0, 0, kozet);
        put(c, vaz, 9, 1, 0, kozet);
        put(c, vaz, 9, 2, 0, kozet);
        put(c, vaz, 9, 3, 0, kozet);
        put(c, vaz, 9, 4, 0, kozet);
        put(c, vaz, 9, 5, 0, kozet);
        put(c, vaz, 9, 6, 0, kozet);
        put(c, vaz, 9, 7, 0, kozet);
        put(c, vaz, 9, 8, 0, kozet);
        put(c, vaz, 9, 9, 0, kozet);
        put(c, vaz, 9, 10, 0, kozet);
        put(c, vaz, 9, 11, 0, kozet);
        put(c, vaz, 9, 12, 0, kozet);
        put(c, vaz, 9, 13, 0, kozet);
        put(c, vaz, 9, 14, 0, kozet);

        // x=10
        put(c, vaz, 10, 0, 0, kozet);
        put(c, vaz, 10, 1, 0, kozet);
        // After this run x=10 continues unconditionally from z=6, so the hole when bit 8 is clear
        // is exactly four blocks long.
        if (resz8){
            put(c, vaz, 10, 2, 0, kozet);
            put(c, vaz, 10, 3, 0, kozet);
            put(c, vaz, 10, 4, 0, kozet);
            put(c, vaz, 10, 5, 0, kozet);
        }
        put(c, vaz, 10, 6, 0, kozet);
        put(c, vaz, 10, 7, 0, kozet);
        put(c, vaz, 10, 8, 0, kozet);
        put(c, vaz, 10, 9, 0, kozet);
        put(c, vaz, 10, 10, 0, kozet);
        put(c, vaz, 10, 11, 0, kozet);
        put(c, vaz, 10, 12, 0, kozet);
        put(c, vaz, 10, 13, 0, kozet);
        put(c, vaz, 10, 14, 0, kozet);

        // y=1
        put(c, vaz, 0, 0, 1, kozet);
        // Layer y=1 starts here; the third argument of put switches to 1 while the first two keep
        // their x, z meaning. Unlike y=0, this layer mixes rock with explicit air and leaves some
        // positions unlisted.
        put(c, vaz, 0, 1, 1, kozet);
        put(c, vaz, 0, 2, 1, kozet);
        // Bit 1 closes the x=0 wall between z=3 and z=6; without it that stretch of the wall is
        // simply absent from the plan.
        if (resz1){
            put(c, vaz, 0, 3, 1, kozet);
            put(c, vaz, 0, 4, 1, kozet);
            put(c, vaz, 0, 5, 1, kozet);
            put(c, vaz, 0, 6, 1, kozet);
        }
        put(c, vaz, 0, 7, 1, kozet);
        put(c, vaz, 0, 8, 1, kozet);
        put(c, vaz, 0, 9, 1, kozet);
        put(c, vaz, 0, 10, 1, kozet);
        put(c, vaz, 0, 11, 1, kozet);
        put(c, vaz, 0, 12, 1, kozet);
        put(c, vaz, 0, 13, 1, kozet);
        put(c, vaz, 0, 14, 1, kozet);

        // x=1
        put(c, vaz, 1, 0, 1, kozet);
        // From x=1 onward explicit air cells carve an open space inside the rock edges of this
        // layer.
        put(c, vaz, 1, 1, 1, levego);
        // The jump from z=1 to z=6 leaves (1, 2) through (1, 5) without any cell, neither rock nor
        // air.
        put(c, vaz, 1, 6, 1, kozet);
        put(c, vaz, 1, 7, 1, kozet);
        put(c, vaz, 1, 8, 1, kozet);
        put(c, vaz, 1, 9, 1, levego);
        put(c, vaz, 1, 10, 1, levego);
        put(c, vaz, 1, 11, 1, levego);
        put(c, vaz, 1, 12, 1, levego);
        put(c, vaz, 1, 13, 1, levego);
        put(c, vaz, 1, 14, 1, kozet);

        // x=2
        put(c, vaz, 2, 0, 1, kozet);
        put(c, vaz, 2, 1, 1, levego);
        put(c, vaz, 2, 2, 1, levego);
        put(c, vaz, 2, 6, 1, kozet);
        put(c, vaz, 2, 7, 1, kozet);
        // resz32 adds one rock block at (2, 8); when it is absent this position, unlike (2, 9),
        // has no cell rather than an air cell.
        if (resz32){
            put(c, vaz, 2, 8, 1, kozet);
        }
        put(c, vaz, 2, 9, 1, levego);
        put(c, vaz, 2, 10, 1, levego);
        put(c, vaz, 2, 11, 1, levego);
        put(c, vaz, 2, 12, 1, levego);
        put(c, vaz, 2, 13, 1, levego);
        put(c, vaz, 2, 14, 1, kozet);

        // x=3
        put(c, vaz, 3, 0, 1, kozet);
        put(c, vaz, 3, 1, 1, levego);
        put(c, vaz, 3, 2, 1, levego);
        put(c, vaz, 3, 3, 1, kozet);
        put(c, vaz, 3, 4, 1, kozet);
        put(c, vaz, 3, 5, 1, kozet);
        put(c, vaz, 3, 6, 1, kozet);
        // Bit 16 fills z=7..10 at x=3 in this layer and z=12..14 at x=10 further down.
        if (resz16){
            put(c, vaz, 3, 7, 1, kozet);
            put(c, vaz, 3, 8, 1, kozet);
            put(c, vaz, 3, 9, 1, kozet);
            put(c, vaz, 3, 10, 1, kozet);
        }
        put(c, vaz, 3, 11, 1, kozet);
        put(c, vaz, 3, 12, 1, levego);
        put(c, vaz, 3, 13, 1, levego);
        put(c, vaz, 3, 14, 1, kozet);

        // x=4
        put(c, vaz, 4, 0, 1, kozet);
        put(c, vaz, 4, 1, 1, levego);
        put(c, vaz, 4, 2, 1, levego);
        put(c, vaz, 4, 3, 1, kozet);
        put(c, vaz, 4, 4, 1, kozet);
        put(c, vaz, 4, 5, 1, kozet);
        put(c, vaz, 4, 6, 1, kozet);
        put(c, vaz, 4, 7, 1, kozet);
        put(c, vaz, 4, 8, 1, kozet);
        put(c, vaz, 4, 9, 1, kozet);
        put(c, vaz, 4, 10, 1, kozet);
        put(c, vaz, 4, 11, 1, kozet);
        put(c, vaz, 4, 12, 1, levego);
        put(c, vaz, 4, 13, 1, levego);
        put(c, vaz, 4, 14, 1, kozet);

        // x=5
        put(c, vaz, 5, 0, 1, kozet);
        put(c, vaz, 5, 1, 1, levego);
        put(c, vaz, 5, 2, 1, levego);
        put(c, vaz, 5, 3, 1, kozet);
        put(c, vaz, 5, 4, 1, kozet);
        put(c, vaz, 5, 5, 1, kozet);
        put(c, vaz, 5, 6, 1, kozet);
        put(c, vaz, 5, 7, 1, kozet);
        put(c, vaz, 5, 8, 1, kozet);
        // The only optional cell in the x=5 row of this layer.
        if (resz32){
            put(c, vaz, 5, 9, 1, kozet);
        }
        put(c, vaz, 5, 10, 1, kozet);
        put(c, vaz, 5, 11, 1, kozet);
        put(c, vaz, 5, 12, 1, levego);
        put(c, vaz, 5, 13, 1, levego);
        put(c, vaz, 5, 14, 1, kozet);

        // x=6
        put(c, vaz, 6, 0, 1, kozet);
        // The x=6 row has no cell for z=1 in this layer, while its neighbours at x=5 and x=7 list
        // air there.
        put(c, vaz, 6, 2, 1, levego);
        put(c, vaz, 6, 3, 1, kozet);
        put(c, vaz, 6, 4, 1, kozet);
        put(c, vaz, 6, 5, 1, kozet);
        put(c, vaz, 6, 6, 1, kozet);
        put(c, vaz, 6, 7, 1, kozet);
        put(c, vaz, 6, 8, 1, kozet);
        put(c, vaz, 6, 9, 1, kozet);
        put(c, vaz, 6, 10, 1, kozet);
        put(c, vaz, 6, 11, 1, kozet);
        put(c, vaz, 6, 12, 1, levego);
        put(c, vaz, 6, 13, 1, levego);
        put(c, vaz, 6, 14, 1, kozet);

        // x=7
        put(c, vaz, 7, 0, 1, kozet);
        put(c, vaz, 7, 1, 1, levego);
        put(c, vaz, 7, 2, 1, levego);
        put(c, vaz, 7, 3, 1, kozet);
        put(c, vaz, 7, 4, 1, kozet);
        put(c, vaz, 7, 5, 1, kozet);
        put(c, vaz, 7, 6, 1, kozet);
        // Bit 1 again, here closing z=7..10 in the x=7 row; the same bit also guards a block of
        // the upright ring at y=5.
        if (resz1){
            put(c, vaz, 7, 7, 1, kozet);
            put(c, vaz, 7, 8, 1, kozet);
            put(c, vaz, 7, 9, 1, kozet);
            put(c, vaz, 7, 10, 1, kozet);
        }
        put(c, vaz, 7, 11, 1, kozet);
        put(c, vaz, 7, 12, 1, levego);
        put(c, vaz, 7, 13, 1, levego);
        put(c, vaz, 7, 14, 1, kozet);

        // x=8
        put(c, vaz, 8, 0, 1, kozet);
        put(c, vaz, 8, 1, 1, levego);
        put(c, vaz, 8, 2, 1, levego);
        put(c, vaz, 8, 3, 1, levego);
        put(c, vaz, 8, 4, 1, levego);
        put(c, vaz, 8, 5, 1, levego);
        put(c, vaz, 8, 6, 1, levego);
        put(c, vaz, 8, 7, 1, levego);
        put(c, vaz, 8, 8, 1, levego);
        // z=9..11 at x=8 and z=9..10 at x=9 are left out of the air fill, so whatever occupies
        // them is not part of the plan.
        put(c, vaz, 8, 12, 1, levego);
        put(c, vaz, 8, 13, 1, levego);
        put(c, vaz, 8, 14, 1, kozet);

        // x=9
        put(c, vaz, 9, 0, 1, kozet);
        put(c, vaz, 9, 1, 1, levego);
        put(c, vaz, 9, 2, 1, levego);
        put(c, vaz, 9, 3, 1, levego);
        put(c, vaz, 9, 4, 1, levego);
        put(c, vaz, 9, 5, 1, levego);
        put(c, vaz, 9, 6, 1, levego);
        put(c, vaz, 9, 7, 1, levego);
        put(c, vaz, 9, 8, 1, levego);
        put(c, vaz, 9, 11, 1, levego);
        put(c, vaz, 9, 12, 1, levego);
        put(c, vaz, 9, 13, 1, levego);
        put(c, vaz, 9, 14, 1, kozet);

        // x=10
        put(c, vaz, 10, 0, 1, kozet);
        // The x=10 edge of layer y=1 is rock from z=0 to z=11 with no air cells.
        put(c, vaz, 10, 1, 1, kozet);
        put(c, vaz, 10, 2, 1, kozet);
        put(c, vaz, 10, 3, 1, kozet);
        put(c, vaz, 10, 4, 1, kozet);
        put(c, vaz, 10, 5, 1, kozet);
        put(c, vaz, 10, 6, 1, kozet);
        put(c, vaz, 10, 7, 1, kozet);
        put(c, vaz, 10, 8, 1, kozet);
        put(c, vaz, 10, 9, 1, kozet);
        put(c, vaz, 10, 10, 1, kozet);
        put(c, vaz, 10, 11, 1, kozet);
        // The last three rock cells of the x=10 edge depend on bit 16; with it clear the row ends
        // at z=11 and the layer has nothing at (10, 12..14).
        if (resz16){
            put(c, vaz, 10, 12, 1, kozet);
            put(c, vaz, 10, 13, 1, kozet);
            put(c, vaz, 10, 14, 1, kozet);
        }

        // y=2
        put(c, vaz, 0, 1, 2, levego);
        // Layer y=2 lists its rows without x sub-headings but keeps the same x-then-z order. Here
        // x=0 alternates rock and air with gaps, so the plan only partly covers that edge.
        put(c, vaz, 0, 2, 2, kozet);
        put(c, vaz, 0, 3, 2, levego);
        put(c, vaz, 0, 5, 2, levego);
        put(c, vaz, 0, 6, 2, kozet);
        put(c, vaz, 0, 7, 2, levego);
        put(c, vaz, 0, 8, 2, kozet);
        put(c, vaz, 0, 9, 2, levego);
        put(c, vaz, 0, 12, 2, kozet);
        put(c, vaz, 0, 13, 2, levego);
        put(c, vaz, 1, 0, 2, levego);
        put(c, vaz, 1, 1, 2, levego);
        put(c, vaz, 1, 2, 2, levego);
        put(c, vaz, 1, 3, 2, levego);
        put(c, vaz, 1, 5, 2, levego);
        put(c, vaz, 1, 6, 2, levego);
        put(c, vaz, 1, 7, 2, levego);
        put(c, vaz, 1, 8, 2, levego);
        put(c, vaz, 1, 9, 2, levego);
        put(c, vaz, 1, 10, 2, levego);
        put(c, vaz, 1, 11, 2, levego);
        put(c, vaz, 1, 12, 2, levego);
        put(c, vaz, 1, 13, 2, levego);
        put(c, vaz, 1, 14, 2, levego);
        put(c, vaz, 2, 0, 2, kozet);
        put(c, vaz, 2, 1, 2, levego);
        put(c, vaz, 2, 2, 2, levego);
        put(c, vaz, 2, 3, 2, levego);
        put(c, vaz, 2, 4, 2, levego);
        put(c, vaz, 2, 5, 2, levego);
        put(c, vaz, 2, 6, 2, levego);
        put(c, vaz, 2, 7, 2, levego);
        put(c, vaz, 2, 8, 2, levego);
        put(c, vaz, 2, 9, 2, levego);
        put(c, vaz, 2, 10, 2, levego);
        put(c, vaz, 2, 11, 2, levego);
        put(c, vaz, 2, 12, 2, levego);
        put(c, vaz, 2, 13, 2, levego);
        put(c, vaz, 2, 14, 2, kozet);
        put(c, vaz, 3, 0, 2, levego);
        put(c, vaz, 3, 1, 2, levego);
        put(c, vaz, 3, 2, 2, levego);
        put(c, vaz, 3, 3, 2, levego);
        put(c, vaz, 3, 4, 2, levego);
        put(c, vaz, 3, 5, 2, levego);
        put(c, vaz, 3, 6, 2, levego);
        put(c, vaz, 3, 7, 2, levego);
        put(c, vaz, 3, 8, 2, levego);
        put(c, vaz, 3, 9, 2, levego);
        put(c, vaz, 3, 10, 2, levego);
        put(c, vaz, 3, 11, 2, levego);
        put(c, vaz, 3, 12, 2, levego);
        put(c, vaz, 3, 13, 2, levego);
        put(c, vaz, 3, 14, 2, levego);
        put(c, vaz, 4, 0, 2, levego);
        put(c, vaz, 4, 1, 2, levego);
        put(c, vaz, 4, 2, 2, levego);
        put(c, vaz, 4, 3, 2, levego);
        // A rock platform at x=4..6, z=4..10 sits in this layer with air around it; its x=5 row
        // has the one optional cell at z=8.
        put(c, vaz, 4, 4, 2, kozet);
        put(c, vaz, 4, 5, 2, kozet);
        put(c, vaz, 4, 6, 2, kozet);
        put(c, vaz, 4, 7, 2, kozet);
        put(c, vaz, 4, 8, 2, kozet);
        put(c, vaz, 4, 9, 2, kozet);
        put(c, vaz, 4, 10, 2, kozet);
        put(c, vaz, 4, 11, 2, levego);
        put(c, vaz, 4, 12, 2, levego);
        put(c, vaz, 4, 13, 2, levego);
        put(c, vaz, 4, 14, 2, levego);
        put(c, vaz, 5, 0, 2, levego);
        put(c, vaz, 5, 1, 2, levego);
        put(c, vaz, 5, 2, 2, levego);
        put(c, vaz, 5, 3, 2, levego);
        put(c, vaz, 5, 4, 2, kozet);
        put(c, vaz, 5, 5, 2, kozet);
        put(c, vaz, 5, 6, 2, kozet);
        put(c, vaz, 5, 7, 2, kozet);
        // Bit 4 decides whether the platform's x=5 row is continuous from z=4 to z=10.
        if (resz4){
            put(c, vaz, 5, 8, 2, kozet);
        }
        put(c, vaz, 5, 9, 2, kozet);
        put(c, vaz, 5, 10, 2, kozet);
        put(c, vaz, 5, 11, 2, levego);
        put(c, vaz, 5, 12, 2, levego);
        put(c, vaz, 5, 13, 2, levego);
        put(c, vaz, 5, 14, 2, levego);
        // The x=6 row in this layer begins at z=2; z=0 and z=1 have no cell.
        put(c, vaz, 6, 2, 2, levego);
        put(c, vaz, 6, 3, 2, levego);
        put(c, vaz, 6, 4, 2, kozet);
        put(c, vaz, 6, 5, 2, kozet);
        put(c, vaz, 6, 6, 2, kozet);
        put(c, vaz, 6, 7, 2, kozet);
        put(c, vaz, 6, 8, 2, kozet);
        put(c, vaz, 6, 9, 2, kozet);
        put(c, vaz, 6, 10, 2, kozet);
        put(c, vaz, 6, 11, 2, levego);
        put(c, vaz, 6, 12, 2, levego);
        put(c, vaz, 6, 13, 2, levego);
        put(c, vaz, 6, 14, 2, levego);
        put(c, vaz, 7, 0, 2, levego);
        put(c, vaz, 7, 1, 2, levego);
        put(c, vaz, 7, 2, 2, levego);
        put(c, vaz, 7, 3, 2, levego);
        put(c, vaz, 7, 4, 2, levego);
        put(c, vaz, 7, 5, 2, levego);
        put(c, vaz, 7, 6, 2, levego);
        put(c, vaz, 7, 7, 2, levego);
        put(c, vaz, 7, 8, 2, levego);
        put(c, vaz, 7, 9, 2, levego);
        put(c, vaz, 7, 10, 2, levego);
        put(c, vaz, 7, 11, 2, levego);
        put(c, vaz, 7, 12, 2, levego);
        put(c, vaz, 7, 13, 2, levego);
        put(c, vaz, 7, 14, 2, levego);
        put(c, vaz, 8, 0, 2, kozet);
        put(c, vaz, 8, 1, 2, levego);
        put(c, vaz, 8, 2, 2, levego);
        put(c, vaz, 8, 3, 2, levego);
        put(c, vaz, 8, 4, 2, levego);
        put(c, vaz, 8, 5, 2, levego);
        put(c, vaz, 8, 6, 2, levego);
        put(c, vaz, 8, 7, 2, levego);
        put(c, vaz, 8, 8, 2, levego);
        put(c, vaz, 8, 9, 2, levego);
        put(c, vaz, 8, 10, 2, levego);
        put(c, vaz, 8, 11, 2, levego);
        put(c, vaz, 8, 12, 2, levego);
        put(c, vaz, 8, 13, 2, levego);
        put(c, vaz, 8, 14, 2, kozet);
        put(c, vaz, 9, 0, 2, levego);
        put(c, vaz, 9, 1, 2, levego);
        put(c, vaz, 9, 2, 2, levego);
        put(c, vaz, 9, 3, 2, levego);
        put(c, vaz, 9, 4, 2, levego);
        put(c, vaz, 9, 5, 2, levego);
        put(c, vaz, 9, 6, 2, levego);
        put(c, vaz, 9, 10, 2, levego);
        put(c, vaz, 9, 11, 2, levego);
        put(c, vaz, 9, 12, 2, levego);
        put(c, vaz, 9, 13, 2, levego);
        put(c, vaz, 9, 14, 2, levego);
        put(c, vaz, 10, 0, 2, levego);
        put(c, vaz, 10, 1, 2, levego);
        // This optional rock at (10, 2) is bit 2; it sits inside an otherwise air row, so when the
        // bit is clear the position gets no cell, not air.
        if (resz2) {
            put(c, vaz, 10, 2, 2, kozet);
        }
        put(c, vaz, 10, 3, 2, levego);
        put(c, vaz, 10, 4, 2, levego);
        put(c, vaz, 10, 5, 2, levego);
        put(c, vaz, 10, 6, 2, levego);
        put(c, vaz, 10, 10, 2, levego);
        put(c, vaz, 10, 11, 2, levego);
        // (10, 12) is fixed rock with air on both sides in z.
        put(c, vaz, 10, 12, 2, kozet);
        put(c, vaz, 10, 13, 2, levego);
        put(c, vaz, 10, 14, 2, levego);

        // y=3
        put(c, vaz, 0, 6, 3, kozet);
        // Layer y=3 holds the bottom of an upright ring in the x=5 plane: a rune at z=5, ancient
        // rock at z=6..8 and a rune at z=9. The two x=0 rock cells here are the only cells of that
        // edge in this layer.
        put(c, vaz, 0, 8, 3, kozet);
        put(c, vaz, 1, 1, 3, levego);
        put(c, vaz, 1, 2, 3, levego);
        put(c, vaz, 1, 3, 3, levego);
        put(c, vaz, 1, 4, 3, levego);
        put(c, vaz, 1, 5, 3, levego);
        put(c, vaz, 1, 6, 3, levego);
        put(c, vaz, 1, 7, 3, levego);
        put(c, vaz, 1, 8, 3, levego);
        put(c, vaz, 1, 9, 3, levego);
        put(c, vaz, 1, 10, 3, levego);
        put(c, vaz, 1, 11, 3, levego);
        put(c, vaz, 1, 12, 3, levego);
        put(c, vaz, 1, 13, 3, levego);
        put(c, vaz, 2, 1, 3, levego);
        put(c, vaz, 2, 2, 3, levego);
        put(c, vaz, 2, 3, 3, levego);
        put(c, vaz, 2, 4, 3, levego);
        put(c, vaz, 2, 5, 3, levego);
        put(c, vaz, 2, 6, 3, levego);
        put(c, vaz, 2, 7, 3, levego);
        put(c, vaz, 2, 8, 3, levego);
        put(c, vaz, 2, 9, 3, levego);
        put(c, vaz, 2, 10, 3, levego);
        put(c, vaz, 2, 11, 3, levego);
        put(c, vaz, 2, 12, 3, levego);
        put(c, vaz, 2, 13, 3, levego);
        put(c, vaz, 3, 1, 3, levego);
        put(c, vaz, 3, 2, 3, levego);
        put(c, vaz, 3, 3, 3, levego);
        put(c, vaz, 3, 4, 3, levego);
        put(c, vaz, 3, 5, 3, levego);
        put(c, vaz, 3, 6, 3, levego);
        put(c, vaz, 3, 7, 3, levego);
        put(c, vaz, 3, 8, 3, levego);
        put(c, vaz, 3, 9, 3, levego);
        put(c, vaz, 3, 10, 3, levego);
        put(c, vaz, 3, 11, 3, levego);
        put(c, vaz, 3, 12, 3, levego);
        put(c, vaz, 3, 13, 3, levego);
        put(c, vaz, 4, 1, 3, levego);
        put(c, vaz, 4, 2, 3, levego);
        put(c, vaz, 4, 3, 3, levego);
        put(c, vaz, 4, 4, 3, levego);
        put(c, vaz, 4, 5, 3, levego);
        put(c, vaz, 4, 6, 3, levego);
        put(c, vaz, 4, 7, 3, levego);
        put(c, vaz, 4, 8, 3, levego);
        put(c, vaz, 4, 9, 3, levego);
        put(c, vaz, 4, 10, 3, levego);
        put(c, vaz, 4, 11, 3, levego);
        put(c, vaz, 4, 12, 3, levego);
        put(c, vaz, 4, 13, 3, levego);
        put(c, vaz, 5, 2, 3, levego);
        put(c, vaz, 5, 3, 3, levego);
        put(c, vaz, 5, 4, 3, levego);
        // Bit 1 of runes places the direction rune at the lower z=5 corner of the ring; a clear
        // bit leaves no cell there.
        if ((runes & 1) != 0){
            put(c, vaz, 5, 5, 3, irany);
        }
        // Rock at z=6..8 forms the bottom edge of the ring between the two rune corners; these
        // three cells are fixed regardless of either mask.
        put(c, vaz, 5, 6, 3, kozet);
        put(c, vaz, 5, 7, 3, kozet);
        put(c, vaz, 5, 8, 3, kozet);
        // Bit 2 of runes places the space rune at the lower z=9 corner. Example: runes = 6 sets
        // bits 2 and 4, so this rune and the reality rune at y=8 appear while the direction and
        // travel runes are left out.
        if ((runes & 2) != 0){
            put(c, vaz, 5, 9, 3, ter);
        }
        // Beyond the ring, x=5 goes back to air out to z=13; x=5 starts at z=2 in this layer while
        // rows x=1..4 start at z=1.
        put(c, vaz, 5, 10, 3, levego);
        put(c, vaz, 5, 11, 3, levego);
        put(c, vaz, 5, 12, 3, levego);
        put(c, vaz, 5, 13, 3, levego);
        put(c, vaz, 6, 2, 3, levego);
        put(c, vaz, 6, 3, 3, levego);
        put(c, vaz, 6, 4, 3, levego);
        put(c, vaz, 6, 5, 3, levego);
        put(c, vaz, 6, 6, 3, levego);
        put(c, vaz, 6, 7, 3, levego);
        put(c, vaz, 6, 8, 3, levego);
        put(c, vaz, 6, 9, 3, levego);
        put(c, vaz, 6, 10, 3, levego);
        put(c, vaz, 6, 11, 3, levego);
        put(c, vaz, 6, 12, 3, levego);
        put(c, vaz, 6, 13, 3, levego);
        put(c, vaz, 7, 1, 3, levego);
        put(c, vaz, 7, 2, 3, levego);
        put(c, vaz, 7, 3, 3, levego);
        put(c, vaz, 7, 4, 3, levego);
        put(c, vaz, 7, 5, 3, levego);
        put(c, vaz, 7, 6, 3, levego);
        put(c, vaz, 7, 7, 3, levego);
        put(c, vaz, 7, 8, 3, levego);
        put(c, vaz, 7, 9, 3, levego);
        put(c, vaz, 7, 10, 3, levego);
        put(c, vaz, 7, 11, 3, levego);
        put(c, vaz, 7, 12, 3, levego);
        put(c, vaz, 7, 13, 3, levego);
        put(c, vaz, 8, 1, 3, levego);
        put(c, vaz, 8, 2, 3, levego);
        put(c, vaz, 8, 3, 3, levego);
        put(c, vaz, 8, 4, 3, levego);
        put(c, vaz, 8, 5, 3, levego);
        put(c, vaz, 8, 6, 3, levego);
        put(c, vaz, 8, 7, 3, levego);
        put(c, vaz, 8, 8, 3, levego);
        put(c, vaz, 8, 9, 3, levego);
        put(c, vaz, 8, 10, 3, levego);
        put(c, vaz, 8, 11, 3, levego);
        put(c, vaz, 8, 12, 3, levego);
        put(c, vaz, 8, 13, 3, levego);
        put(c, vaz, 9, 1, 3, levego);
        put(c, vaz, 9, 2, 3, levego);
        put(c, vaz, 9, 3, 3, levego);
        put(c, vaz, 9, 4, 3, levego);
        put(c, vaz, 9, 5, 3, levego);
        put(c, vaz, 9, 6, 3, levego);
        put(c, vaz, 9, 7, 3, levego);
        // z=8 and z=9 at x=9 are unlisted in this layer, as parts of x=9 around z=7..10 are in the
        // two layers below.
        put(c, vaz, 9, 10, 3, levego);
        put(c, vaz, 9, 11, 3, levego);
        put(c, vaz, 9, 12, 3, levego);
        put(c, vaz, 9, 13, 3, levego);

        // y=4
        put(c, vaz, 2, 4, 4, levego);
        put(c, vaz, 2, 5, 4, levego);
        put(c, vaz, 2, 6, 4, levego);
        put(c, vaz, 2, 7, 4, levego);
        put(c, vaz, 2, 8, 4, levego);
        put(c, vaz, 2, 9, 4, levego);
        put(c, vaz, 2, 10, 4, levego);
        put(c, vaz, 3, 3, 4, levego);
        put(c, vaz, 3, 4, 4, levego);
        put(c, vaz, 3, 5, 4, levego);
        put(c, vaz, 3, 6, 4, levego);
        put(c, vaz, 3, 7, 4, levego);
        put(c, vaz, 3, 8, 4, levego);
        put(c, vaz, 3, 9, 4, levego);
        put(c, vaz, 3, 10, 4, levego);
        put(c, vaz, 3, 11, 4, levego);
        put(c, vaz, 4, 2, 4, levego);
        put(c, vaz, 4, 3, 4, levego);
        put(c, vaz, 4, 4, 4, levego);
        put(c, vaz, 4, 5, 4, levego);
        put(c, vaz, 4, 6, 4, levego);
        put(c, vaz, 4, 7, 4, levego);
        put(c, vaz, 4, 8, 4, levego);
        put(c, vaz, 4, 9, 4, levego);
        put(c, vaz, 4, 10, 4, levego);
        put(c, vaz, 4, 11, 4, levego);
        put(c, vaz, 4, 12, 4, levego);
        put(c, vaz, 5, 2, 4, levego);
        put(c, vaz, 5, 3, 4, levego);
        put(c, vaz, 5, 4, 4, levego);
        // The ring's two sides start here: rock at (5, 5) and (5, 9) for y=4 through y=7, with air
        // between them at z=6..8 forming the opening.
        put(c, vaz, 5, 5, 4, kozet);
        put(c, vaz, 5, 6, 4, levego);
        put(c, vaz, 5, 7, 4, levego);
        put(c, vaz, 5, 8, 4, levego);
        put(c, vaz, 5, 9, 4, kozet);
        put(c, vaz, 5, 10, 4, levego);
        put(c, vaz, 5, 11, 4, levego);
        put(c, vaz, 5, 12, 4, levego);
        put(c, vaz, 6, 2, 4, levego);
        put(c, vaz, 6, 3, 4, levego);
        put(c, vaz, 6, 4, 4, levego);
        put(c, vaz, 6, 5, 4, levego);
        put(c, vaz, 6, 6, 4, levego);
        put(c, vaz, 6, 7, 4, levego);
        put(c, vaz, 6, 8, 4, levego);
        put(c, vaz, 6, 9, 4, levego);
        put(c, vaz, 6, 10, 4, levego);
        put(c, vaz, 6, 11, 4, levego);
        put(c, vaz, 6, 12, 4, levego);
        put(c, vaz, 7, 3, 4, levego);
        put(c, vaz, 7, 4, 4, levego);
        put(c, vaz, 7, 5, 4, levego);
        put(c, vaz, 7, 6, 4, levego);
        put(c, vaz, 7, 7, 4, levego);
        put(c, vaz, 7, 8, 4, levego);
        put(c, vaz, 7, 9, 4, levego);
        put(c, vaz, 7, 10, 4, levego);
        put(c, vaz, 7, 11, 4, levego);
        put(c, vaz, 8, 4, 4, levego);
        put(c, vaz, 8, 5, 4, levego);
        put(c, vaz, 8, 6, 4, levego);
        put(c, vaz, 8, 7, 4, levego);
        put(c, vaz, 8, 8, 4, levego);
        put(c, vaz, 8, 9, 4, levego);
        put(c, vaz, 8, 10, 4, levego);

        // y=5
        put(c, vaz, 3, 4, 5, levego);
        put(c, vaz, 3, 5, 5, levego);
        put(c, vaz, 3, 6, 5, levego);
        put(c, vaz, 3, 7, 5, levego);
        put(c, vaz, 3, 8, 5, levego);
        put(c, vaz, 3, 9, 5, levego);
        put(c, vaz, 3, 10, 5, levego);
        put(c, vaz, 4, 3, 5, levego);
        put(c, vaz, 4, 4, 5, levego);
        put(c, vaz, 4, 5, 5, levego);
        put(c, vaz, 4, 6, 5, levego);
        put(c, vaz, 4, 7, 5, levego);
        put(c, vaz, 4, 8, 5, levego);
        put(c, vaz, 4, 9, 5, levego);
        put(c, vaz, 4, 10, 5, levego);
        put(c, vaz, 4, 11, 5, levego);
        put(c, vaz, 5, 3, 5, levego);
        put(c, vaz, 5, 4, 5, levego);
        put(c, vaz, 5, 5, 5, kozet);
        put(c, vaz, 5, 6, 5, levego);
        put(c, vaz, 5, 7, 5, levego);
        put(c, vaz, 5, 8, 5, levego);
        // Bit 1 of the first mask decides whether the z=9 side has its block at y=5; with it clear
        // the side has a one-block gap, which is not filled with air.
        if (resz1){
            put(c, vaz, 5, 9, 5, kozet);
        }
        put(c, vaz, 5, 10, 5, levego);
        put(c, vaz, 5, 11, 5, levego);
        put(c, vaz, 6, 3, 5, levego);
        put(c, vaz, 6, 4, 5, levego);
        put(c, vaz, 6, 5, 5, levego);
        put(c, vaz, 6, 6, 5, levego);
        put(c, vaz, 6, 7, 5, levego);
        put(c, vaz, 6, 8, 5, levego);
        put(c, vaz, 6, 9, 5, levego);
        put(c, vaz, 6, 10, 5, levego);
        put(c, vaz, 6, 11, 5, levego);
        put(c, vaz, 7, 4, 5, levego);
        put(c, vaz, 7, 5, 5, levego);
        put(c, vaz, 7, 6, 5, levego);
        put(c, vaz, 7, 7, 5, levego);
        put(c, vaz, 7, 8, 5, levego);
        put(c, vaz, 7, 9, 5, levego);
        put(c, vaz, 7, 10, 5, levego);

        // y=6
        put(c, vaz, 4, 4, 6, levego);
        put(c, vaz, 4, 5, 6, levego);
        put(c, vaz, 4, 6, 6, levego);
        put(c, vaz, 4, 7, 6, levego);
        put(c, vaz, 4, 8, 6, levego);
        put(c, vaz, 4, 9, 6, levego);
        put(c, vaz, 4, 10, 6, levego);
        put(c, vaz, 5, 4, 6, levego);
        put(c, vaz, 5, 5, 6, kozet);
        put(c, vaz, 5, 6, 6, levego);
        put(c, vaz, 5, 7, 6, levego);
        put(c, vaz, 5, 8, 6, levego);
        put(c, vaz, 5, 9, 6, kozet);
        put(c, vaz, 5, 10, 6, levego);
        put(c, vaz, 6, 4, 6, levego);
        put(c, vaz, 6, 5, 6, levego);
        put(c, vaz, 6, 6, 6, levego);
        put(c, vaz, 6, 7, 6, levego);
        put(c, vaz, 6, 8, 6, levego);
        put(c, vaz, 6, 9, 6, levego);
        put(c, vaz, 6, 10, 6, levego);

        // y=7
        put(c, vaz, 4, 4, 7, levego);
        put(c, vaz, 4, 5, 7, levego);
        put(c, vaz, 4, 6, 7, levego);
        put(c, vaz, 4, 7, 7, levego);
        put(c, vaz, 4, 8, 7, levego);
        put(c, vaz, 4, 9, 7, levego);
        put(c, vaz, 4, 10, 7, levego);
        put(c, vaz, 5, 4, 7, levego);
        put(c, vaz, 5, 5, 7, kozet);
        put(c, vaz, 5, 6, 7, levego);
        put(c, vaz, 5, 7, 7, levego);
        put(c, vaz, 5, 8, 7, levego);
        put(c, vaz, 5, 9, 7, kozet);
        put(c, vaz, 5, 10, 7, levego);
        put(c, vaz, 6, 4, 7, levego);
        put(c, vaz, 6, 5, 7, levego);
        put(c, vaz, 6, 6, 7, levego);
        put(c, vaz, 6, 7, 7, levego);
        put(c, vaz, 6, 8, 7, levego);
        put(c, vaz, 6, 9, 7, levego);
        put(c, vaz, 6, 10, 7, levego);

        // y=8
        put(c, vaz, 4, 5, 8, levego);
        put(c, vaz, 4, 6, 8, levego);
        put(c, vaz, 4, 7, 8, levego);
        put(c, vaz, 4, 8, 8, levego);
        put(c, vaz, 4, 9, 8, levego);
        put(c, vaz, 5, 4, 8, levego);
        // Bit 4 of runes places the reality rune at the upper z=5 corner.
        if ((runes & 4) != 0){
            put(c, vaz, 5, 5, 8, valosag);
        }
        put(c, vaz, 5, 6, 8, kozet);
        put(c, vaz, 5, 7, 8, kozet);
        put(c, vaz, 5, 8, 8, kozet);
        // Bit 8 of runes places the travel rune at the upper z=9 corner, so runes = 15 puts all
        // four runes in and runes = 0 leaves all four corner positions without cells.
        if ((runes & 8) != 0){
            put(c, vaz, 5, 9, 8, utazas);
        }
        put(c, vaz, 5, 10, 8, levego);
        put(c, vaz, 6, 5, 8, levego);
        put(c, vaz, 6, 6, 8, levego);
        put(c, vaz, 6, 7, 8, levego);
        put(c, vaz, 6, 8, 8, levego);
        put(c, vaz, 6, 9, 8, levego);

        // List.copyOf returns an unmodifiable list, so callers cannot add, remove or replace cells
        // after construction.
        this.cells = List.copyOf(c);
    }

    /**
     * Arguments come in (x, z, y) order but offset takes (x, y, z), which is why every call passes
     * the layer height last. Example: put(c, vaz, 5, 9, 3, ter) stores the space rune at
     * vaz.offset(5, 3, 9), three blocks above the origin. No bounds or duplicate checks are done;
     * each call appends exactly one Cell.
     */
    private static void put(List<Cell> c, BlockPos v, int x, int z, int y, BlockState allapot) {
        // immutable() guarantees the stored position is an immutable BlockPos, so a Cell's
        // position cannot change after it is created.
        c.add(new Cell(v.offset(x, y, z).immutable(), allapot));
    }
}
