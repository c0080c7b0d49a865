/*
 * Builds a fungus-shaped structure upward from the given position: a crimsonstem column of random
 * height with a nether_wart_block cap, then random wart and shroomlight blocks on the eight cells
 * around the stem at several levels, and finally a full ring of netherwartblockdrop two cells out.
 * All heights come from q, the stem height: h = q - 3, n = q - 4 and m = q - 1, where m is lowered
 * by one once it reaches 9. Every write goes through func_180501_a with the same flag 3 and none
 * checks what is already there, so existing blocks in the area are replaced. A missing x, y, z or
 * world prints an error and returns first.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

public final class ProcedureFungiGrowth {
    public static void executeProcedure(HashMap<String, Object> dependencies) {
        // The keys are checked in the order x, y, z, world, so only the first missing one is
        // reported and no block is written.
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure FungiGrowth!");

            return;
        }

        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure FungiGrowth!");

            return;
        }

        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure FungiGrowth!");

            return;
        }

        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure FungiGrowth!");

            return;
        }

        // Casting the map's Object to int unboxes an Integer; a value of another type throws
        // ClassCastException.
        int x = (int) dependencies.get("x");

        int y = (int) dependencies.get("y");

        int z = (int) dependencies.get("z");

        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");

        // q counts placed stem blocks and ends as the cap's offset above y. h, n and m are offsets
        // derived from it, and u holds each random draw.
        double q = 0;

        double h = 0;

        double n = 0;

        double u = 0;

        double b = 0;

        double m = 0;

        double r = 0;

        // The bound is recomputed before every pass with a fresh draw, so the loop stops at the
        // first pass whose new bound is not above index0. Example: if every draw is 0.37, the
        // bound is ceil(3.7) + 5 = 9, giving stem blocks y through y+8 and q = 9.
        for (int index0 = 0; index0 < (int) (Math.ceil(LegacyCompat.random() * 10) + 5); index0++) {
            world.func_180501_a(new LegacyCompat.BlockPos(x, (int) (y + q), z),
                    LegacyCompat.block(("futureminecraf:crimsonstem")).func_176223_P(), 3);

            q = q + 1;
        }

        // The cap sits directly on the stem at y+q, one above the last stem block.
        world.func_180501_a(new LegacyCompat.BlockPos(x, (int) (y + q), z),
                LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);

        // Each of the 12 draws picks one of eight neighbour cells at the cap level by tenths of u.
        // As (x, z) offsets these are (+1,0), (-1,0), (0,+1), (0,-1), (-1,-1), (+1,+1), (-1,+1)
        // and (+1,-1). A draw above 0.8, or at or below 0, writes nothing, and a repeated pick
        // rewrites the same cell.
        for (int index1 = 0; index1 < 12; index1++) {
            u = LegacyCompat.random();

            // The ranges are open below and closed above, so a draw of exactly 0.1 falls in the
            // first case and 0.1000001 in the second.
            if (u > 0 && u <= 0.1) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + q), z + 0),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.1 && u <= 0.2) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + q), z + 0),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.2 && u <= 0.3) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + q), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.3 && u <= 0.4) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + q), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.4 && u <= 0.5) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + q), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.5 && u <= 0.6) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + q), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.6 && u <= 0.7) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + q), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.7 && u <= 0.8) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + q), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            }
        }

        // The shroomlight level is three below the cap; with q = 9 that is y+6, a stem level, so
        // these blocks sit beside the stem rather than on it.
        h = q - 3;

        // Three draws of the same eight-way choice as the cap loop, writing shroomlight; fewer
        // than three cells change when draws repeat a cell or exceed 0.8.
        for (int index2 = 0; index2 < 3; index2++) {
            u = LegacyCompat.random();

            if (u > 0 && u <= 0.1) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + h), z + 0),
                        LegacyCompat.block(("futureminecraf:shroomlight")).func_176223_P(), 3);
            } else if (u > 0.1 && u <= 0.2) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + h), z + 0),
                        LegacyCompat.block(("futureminecraf:shroomlight")).func_176223_P(), 3);
            } else if (u > 0.2 && u <= 0.3) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + h), z + 1),
                        LegacyCompat.block(("futureminecraf:shroomlight")).func_176223_P(), 3);
            } else if (u > 0.3 && u <= 0.4) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + h), z - 1),
                        LegacyCompat.block(("futureminecraf:shroomlight")).func_176223_P(), 3);
            } else if (u > 0.4 && u <= 0.5) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + h), z - 1),
                        LegacyCompat.block(("futureminecraf:shroomlight")).func_176223_P(), 3);
            } else if (u > 0.5 && u <= 0.6) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + h), z + 1),
                        LegacyCompat.block(("futureminecraf:shroomlight")).func_176223_P(), 3);
            } else if (u > 0.6 && u <= 0.7) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + h), z + 1),
                        LegacyCompat.block(("futureminecraf:shroomlight")).func_176223_P(), 3);
            } else if (u > 0.7 && u <= 0.8) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + h), z - 1),
                        LegacyCompat.block(("futureminecraf:shroomlight")).func_176223_P(), 3);
            }
        }

        // One below the shroomlight level; with q = 9 this is y+5.
        n = h - 1;

        // Six draws of the same eight-way choice, writing nether_wart_block beside the stem at
        // level n.
        for (int index3 = 0; index3 < 6; index3++) {
            u = LegacyCompat.random();

            if (u > 0 && u <= 0.1) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + n), z + 0),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.1 && u <= 0.2) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + n), z + 0),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.2 && u <= 0.3) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + n), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.3 && u <= 0.4) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + n), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.4 && u <= 0.5) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + n), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.5 && u <= 0.6) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + n), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.6 && u <= 0.7) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + n), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.7 && u <= 0.8) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + n), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            }
        }

        // m = n + 3 = q - 1, one below the cap; with q = 9 that is y+8, the top stem level.
        m = n + 3;

        // Twenty draws of the eight-way choice at level m, the most of any wart layer; since m
        // differs from h, these writes never replace the shroomlight cells.
        for (int index4 = 0; index4 < 20; index4++) {
            u = LegacyCompat.random();

            if (u > 0 && u <= 0.1) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + m), z + 0),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.1 && u <= 0.2) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + m), z + 0),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.2 && u <= 0.3) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + m), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.3 && u <= 0.4) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + m), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.4 && u <= 0.5) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + m), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.5 && u <= 0.6) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + m), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.6 && u <= 0.7) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + m), z + 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            } else if (u > 0.7 && u <= 0.8) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + m), z - 1),
                        LegacyCompat.block(("minecraft:nether_wart_block")).func_176223_P(), 3);
            }
        }

        // Example: q = 9 gives m = 8, which is kept. q = 11 gives m = 10, lowered to 9, so for
        // taller stems the outer ring sits two below the cap instead of one.
        if (m >= 9) {
            m = m - 1;
        }

        // This and the following fifteen writes cover every cell with an x or z offset of ±2 in
        // the 5 by 5 square around the stem. That is the ring just outside the eight neighbours,
        // all at level m.
        world.func_180501_a(new LegacyCompat.BlockPos(x + 2, (int) (y + m), z - 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x - 2, (int) (y + m), z + 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x + 2, (int) (y + m), z + 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + m), z + 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x - 2, (int) (y + m), z - 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x - 0, (int) (y + m), z - 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        u = LegacyCompat.random();

        // These writes complete the ring, so its sixteen cells are always written whatever the
        // earlier random draws produced.
        world.func_180501_a(new LegacyCompat.BlockPos(x - 2, (int) (y + m), z + 0),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x + 2, (int) (y + m), z + 0),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x + 2, (int) (y + m), z + 1),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x - 2, (int) (y + m), z + 1),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x - 2, (int) (y + m), z - 1),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x + 2, (int) (y + m), z - 1),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + m), z - 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + m), z + 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x - 1, (int) (y + m), z + 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);

        world.func_180501_a(new LegacyCompat.BlockPos(x + 1, (int) (y + m), z - 2),
                LegacyCompat.block(("futureminecraf:netherwartblockdrop")).func_176223_P(), 3);
    }
}
