/*
 * Spreads a crimson nylium block into nearby netherrack, then settles the block itself.
 * executeProcedure takes coordinates and a world from a string-keyed map and reads a numeric
 * "spread" counter from the tile entity at that position. The counter gates three layers of four
 * side neighbours: level, one up and one down. Each neighbour that matches netherrack and has a
 * clear cell above becomes crimsonnyliumspread and, where it gets a tile entity, receives the
 * counter plus one, so later generations pass the gates only by chance. The centre then becomes
 * crimsonnylium and may grow roots or fungi on top, with all state carried by the world and tile
 * data.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

/**
 * Has a single static entry point and no fields, so calls share nothing except what they leave in
 * the world.
 */
public final class ProcedureSpreadCrimsonNylium {

    /**
     * Expects keys x, y and z holding Integer values and world holding a LegacyCompat.World. The
     * checks below stop at the first null key in the order x, y, z, world, print one line to
     * standard error and return before the world is touched.
     */
    public static void executeProcedure(HashMap<String, Object> dependencies) {
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure SpreadCrimsonNylium!");
            return;
        }
        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure SpreadCrimsonNylium!");
            return;
        }
        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure SpreadCrimsonNylium!");
            return;
        }
        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure SpreadCrimsonNylium!");
            return;
        }
        // The (int) casts unbox the map values, so a non-Integer under x, y or z throws
        // ClassCastException here, after every null check has passed.
        int x = (int) dependencies.get("x");
        int y = (int) dependencies.get("y");
        int z = (int) dependencies.get("z");
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");
        // Only the stem search near the end uses i, ix, iy, iz, sx, sy and sz. sx, sy and sz start
        // at 0 and are always set to 1 together, so they act as one found flag.
        int i = 0;
        double ix = 0;
        double iy = 0;
        double iz = 0;
        double sx = 0;
        double sy = 0;
        double sz = 0;
        double spreadamount = 0;
        // Spread counter stored on this block's tile entity, -1 when there is none
        spreadamount = (new Object() {
            // The anonymous object only wraps the lookup; it can read world because that local is
            // never reassigned.
            public double getValue(LegacyCompat.BlockPos pos, String tag) {
                LegacyCompat.TileEntity tileEntity = world.func_175625_s(pos);
                return tileEntity != null ? tileEntity.getTileData().func_74769_h(tag) : -1;
            }
        }.getValue(new LegacyCompat.BlockPos(x, y, z), "spread"));
        // First gate, for the four neighbours at this height. A missing tile entity gives -1,
        // which always passes. Through short-circuit evaluation, a counter of 50 or less passes
        // without calling random(), while 51 or more passes only when random() is below 0.5. Each
        // gate draws on its own, so one layer can spread while another does not.
        if (spreadamount <= 50 || LegacyCompat.random() < 0.5) {
            // Converts (x+1, y, z) only when it matches netherrack and (x+1, y+1, z) matches air.
            // The new state is written with flag 3 before the counter is stored there.
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    (x + 1), (y + 0), (z + 0))).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
                    .func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos((x + 1), (y + 1), (z + 0)))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos((x + 1), (y + 0), (z + 0)),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                // The counter write and func_184138_a run only when world.field_72995_K is false.
                // The tile entity is fetched after the block is set, so it belongs to the new
                // block. Without one, the counter is skipped and only func_184138_a runs. The
                // stored value is spreadamount + 1: a parent at 7 gives 8, and a parent with no
                // tile entity (-1) gives 0.
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos((x + 1), (y + 0), (z + 0));
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            // Converts (x-1, y, z) when it matches netherrack. Unlike the other three cells in
            // this layer, the cell above may match air, fire, brown_mushroom or red_mushroom.
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 1, y + 0, z + 0)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c() && (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0)).func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c() || (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0)).func_177230_c() == LegacyCompat.block("minecraft:fire").func_176223_P().func_177230_c() || (world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0)).func_177230_c() == LegacyCompat.block("minecraft:brown_mushroom").func_176223_P().func_177230_c() || world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0)).func_177230_c() == LegacyCompat.block("minecraft:red_mushroom").func_176223_P().func_177230_c())))) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 0, z + 0),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, y + 0, z + 0);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            // The z+1 neighbour, using the same air-only test as x+1; x - 0 and x + 0 name the
            // same column.
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 0, y + 0, z + 1)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 1, z + 1))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y + 0, z + 1),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y + 0, z + 1);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            // The z-1 neighbour. Within a layer, each check reads its own target and the cell
            // above it, so an earlier conversion in the same layer never changes a later test.
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 0, y + 0, z - 1)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 1, z - 1))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y + 0, z - 1),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y + 0, z - 1);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
        }
        // Second gate, for neighbours one level up, with a threshold of 25. A counter from 26 to
        // 50 passes the level and downward gates every time but reaches the upper layer only by
        // chance.
        if (spreadamount <= 25 || LegacyCompat.random() < 0.5) {
            // Converts (x+1, y+1, z) when it matches netherrack and (x+1, y+2, z) matches air. The
            // other three cells of this layer repeat the test, with air as the only accepted
            // cover.
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x + 1, y + 1, z + 0)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x + 1, y + 2, z + 0))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x + 1, y + 1, z + 0),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                // The same counter write as in the level layer. The value is still spreadamount +
                // 1, because the counter was read once at the top and is never reloaded.
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x + 1, y + 1, z + 0);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 1, y + 1, z + 0)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 2, z + 0))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y + 1, z + 0),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, y + 1, z + 0);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 0, y + 1, z + 1)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 2, z + 1))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y + 1, z + 1),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y + 1, z + 1);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            // Last of the upward four. A cell at y+1 that the level layer needed as air cannot
            // also match netherrack here, so one column never converts in both layers.
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 0, y + 1, z - 1)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 2, z - 1))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y + 1, z - 1),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y + 1, z - 1);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
        }
        // Third gate, using the same threshold of 50 as the first, for neighbours one level down.
        // These need the cell at this block's own height to match air, so they convert only where
        // the ground steps down beside this block.
        if (spreadamount <= 50 || LegacyCompat.random() < 0.5) {
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    (x + 1), (y - 1), (z + 0))).func_177230_c() == LegacyCompat.block("minecraft:netherrack").func_176223_P()
                    .func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos((x + 1), (y - 0), (z + 0)))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                // Writes crimsonnyliumspread at (x+1, y-1, z). The counter update that follows has
                // the same field_72995_K guard and null check as the level layer.
                world.func_180501_a(new LegacyCompat.BlockPos((x + 1), (y - 1), (z + 0)),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos((x + 1), (y - 1), (z + 0));
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 1, y - 1, z + 0)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x - 1, y + 0, z + 0))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 1, y - 1, z + 0),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 1, y - 1, z + 0);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 0, y - 1, z + 1)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 0, z + 1))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z + 1),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y - 1, z + 1);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
            // Last of the downward four. After it, the centre is rewritten whether or not any
            // neighbour converted.
            if (world.func_180495_p(new LegacyCompat.BlockPos(
                    x - 0, y - 1, z - 1)).func_177230_c() == LegacyCompat.block(
                    "minecraft:netherrack").func_176223_P().func_177230_c()
                    && world.func_180495_p(new LegacyCompat.BlockPos(x + 0, y + 0, z - 1))
                    .func_177230_c() == LegacyCompat.block("minecraft:air")
                    .func_176223_P().func_177230_c()) {
                world.func_180501_a(new LegacyCompat.BlockPos(x - 0, y - 1, z - 1),
                        LegacyCompat.block("futureminecraf:crimsonnyliumspread").func_176223_P(), 3);
                if (!world.field_72995_K) {
                    LegacyCompat.BlockPos bp = new LegacyCompat.BlockPos(x - 0, y - 1, z - 1);
                    LegacyCompat.TileEntity _tileEntity = world.func_175625_s(bp);
                    LegacyCompat.IBlockState _bs = world.func_180495_p(bp);
                    if (_tileEntity != null)
                        _tileEntity.getTileData().func_74780_a("spread", (spreadamount + 1));
                    world.func_184138_a(bp, _bs, _bs, 3);
                }
            }
        }
        // Runs on every call that passed the dependency checks. It writes crimsonnylium at the
        // centre with flag 3; the counter read at the start is not carried over to this new state.
        world.func_180501_a(new LegacyCompat.BlockPos((x + 0), (y + 0), (z + 0)),
                LegacyCompat.block("futureminecraf:crimsonnylium").func_176223_P(), 3);
        // Only draws below 0.1 reach the growth branch. Every outcome below writes one block at
        // (x, y+1, z), and only when that cell matches air.
        if (LegacyCompat.random() < 0.1 && world.func_180495_p(new LegacyCompat.BlockPos((x + 0), (y + 1), (z + 0)))
                .func_177230_c() == LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
            // Draws below 0.5 place crimsonroots. Each later test uses a fresh random() call, not
            // this value.
            if (LegacyCompat.random() < 0.5) {
                world.func_180501_a(new LegacyCompat.BlockPos((x + 0), (y + 1), (z + 0)),
                        LegacyCompat.block("futureminecraf:crimsonroots").func_176223_P(), 3);
            } else {
                // Draws below 0.3 place crimsonfungi directly; the rest go on to the stem search
                // or warpedfungi.
                if (LegacyCompat.random() < 0.3) {
                    world.func_180501_a(new LegacyCompat.BlockPos((x + 0), (y + 1), (z + 0)),
                            LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
                } else {
                    // Draws below 0.9 run the stem search. The else branch places warpedfungi,
                    // which is reached only after the roots, 0.3 and 0.9 tests all miss.
                    if (LegacyCompat.random() < 0.9) {
                        // Look for a crimson stem in the 8x8x8 area around this block
                        i = 0;
                        ix = (-4);
                        // The three nested loops each run 8 times with offsets starting at -4, so
                        // they cover x-4..x+3, y-4..y+3 and z-4..z+3, which is 512 cells. Each
                        // offset is reset before its loop and stepped after each pass; iz, for
                        // example, takes the values -4, -3, ..., 3 and ends at 4 before iy
                        // advances.
                        for (i = 0; i < 8; i++) {
                            iy = (-4);
                            for (int index1 = 0; index1 < 8; index1++) {
                                iz = (-4);
                                for (int index2 = 0; index2 < 8; index2++) {
                                    // The search does not stop at a match. Later matches only set
                                    // the same flags to 1 again, so the result depends only on
                                    // whether any cell matched.
                                    if (world.func_180495_p(new LegacyCompat.BlockPos(
                                            (int) ((x + ix)), (int) ((y + iy)), (int) ((z + iz)))).func_177230_c() == LegacyCompat.block(
                                            "futureminecraf:crimsonstem").func_176223_P().func_177230_c()) {
                                        sx = 1;
                                        sy = 1;
                                        sz = 1;
                                    }
                                    iz = (iz + 1);
                                }
                                iy = (iy + 1);
                            }
                            ix = (ix + 1);
                        }
                        // Because the three flags always change together, this is true exactly
                        // when no cell matched crimsonstem. No stem places fungispawn; any stem in
                        // the box places crimsonfungi.
                        if (sx == 0 || sy == 0 || sz == 0) {
                            world.func_180501_a(new LegacyCompat.BlockPos((x + 0), (y + 1), (z + 0)),
                                    LegacyCompat.block("futureminecraf:fungispawn").func_176223_P(), 3);
                        } else {
                            world.func_180501_a(new LegacyCompat.BlockPos((x + 0), (y + 1), (z + 0)),
                                    LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P(), 3);
                        }
                    } else {
                        world.func_180501_a(new LegacyCompat.BlockPos((x + 0), (y + 1), (z + 0)),
                                LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P(), 3);
                    }
                }
            }
        }
    }

}
