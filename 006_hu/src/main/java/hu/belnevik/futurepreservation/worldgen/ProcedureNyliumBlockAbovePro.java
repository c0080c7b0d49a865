/*
 * Decides whether the block at (x, y, z) is replaced with "minecraft:netherrack", judging only by
 * the block found directly above it. The single static method first makes sure the dependency map
 * holds x, y, z and world, logging to System.err and returning at the first gap, then unboxes the
 * values. A ladder of nested if statements follows. Each rung reads the block at (x, y + 1, z)
 * again and compares it with one id, and the write in the innermost body runs only when no rung
 * finds a match. Nothing is stored between calls.
 */
package hu.belnevik.futurepreservation.worldgen;

import java.util.HashMap;

/**
 * Holds no fields and no instance methods, so every call depends only on the map passed in and the
 * world it names; being final, it cannot be subclassed.
 */
public final class ProcedureNyliumBlockAbovePro {

    /**
     * Expects "x", "y" and "z" mapped to Integer values and "world" mapped to a
     * LegacyCompat.World; any other entries are ignored. The only outcome is a change to the world
     * or no change at all: there is no return value, and a missing key is logged rather than
     * thrown. A null map makes the first get call throw NullPointerException.
     */
    public static void executeProcedure(HashMap<String, Object> dependencies) {
        // Keys are checked in the fixed order x, y, z, world, and only the first missing one is
        // reported, so a map lacking both y and world logs only the y message. A key mapped to
        // null counts as missing, the same as an absent key, since HashMap.get returns null for
        // both.
        if (dependencies.get("x") == null) {
            System.err.println("Failed to load dependency x for procedure NyliumBlockAbovePro!");
            return;
        }

        // Like the x check, this returns before the world is touched, so a rejected call leaves
        // every block unchanged.
        if (dependencies.get("y") == null) {
            System.err.println("Failed to load dependency y for procedure NyliumBlockAbovePro!");
            return;
        }

        // Each message carries both the key name and the procedure name, so one log line shows
        // which check failed and in which procedure.
        if (dependencies.get("z") == null) {
            System.err.println("Failed to load dependency z for procedure NyliumBlockAbovePro!");
            return;
        }

        // The world is checked last, yet it is the only dependency used for reading and writing,
        // so all four keys must pass before any lookup happens.
        if (dependencies.get("world") == null) {
            System.err.println("Failed to load dependency world for procedure NyliumBlockAbovePro!");
            return;
        }

        // Casting the Object straight to int unboxes through Integer, so a Long, Short or Double
        // stored under "x" fails with ClassCastException here even when its value is a whole
        // number and every null check has passed.
        int x = (int) dependencies.get("x");
        // Used only as y + 1 for every read and as y for the single write; with y at
        // Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE under Java int arithmetic.
        int y = (int) dependencies.get("y");
        // Used unchanged for both the reads and the write, so the checked block and the replaced
        // block always share one column.
        int z = (int) dependencies.get("z");
        // Unlike a missing key, which is logged, a value of the wrong type under "world" ends the
        // call here with ClassCastException.
        LegacyCompat.World world = (LegacyCompat.World) dependencies.get("world");

        // The nylium turns back into netherrack once a block other than the listed ones covers it.
        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                    .func_177230_c() != LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                    // Second rung. Each rung calls func_180495_p again with a new BlockPos for the
                    // same (x, y + 1, z) rather than reusing the previous result. A block that
                    // passes every rung is therefore looked up once per rung before the write
                    // happens.
                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                .func_177230_c() != LegacyCompat.block("minecraft:fire").func_176223_P().func_177230_c()) {
                                // Comparisons use != on the objects returned by func_177230_c(),
                                // which Java evaluates as reference identity, not as equals(); a
                                // rung matches only when both sides are the very same object.
                                if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                        .func_177230_c() != LegacyCompat.block("futureminecraf:soulfiretorch").func_176223_P().func_177230_c()) {
                                        // Example: with "minecraft:torch" above, the first three
                                        // rungs pass and this fourth one fails. Control then falls
                                        // out of every enclosing block, so the block at (x, y, z)
                                        // stays as it was.
                                        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                    .func_177230_c() != LegacyCompat.block("minecraft:torch").func_176223_P().func_177230_c()) {
                                                    // From this rung on, "minecraft:" ids are mixed with
                                                    // "futureminecraf:" ids. Each string goes to
                                                    // LegacyCompat.block exactly as written, so a block
                                                    // renamed elsewhere needs the matching string edited
                                                    // here too.
                                                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                            .func_177230_c() != LegacyCompat.block("futureminecraf:warpedfungi").func_176223_P().func_177230_c()) {
                                                            // Every rung must pass before the write, so the
                                                            // order of the rungs does not change which blocks
                                                            // are tolerated; it only changes how many reads run
                                                            // before a listed block ends the walk.
                                                            if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                        .func_177230_c() != LegacyCompat.block("futureminecraf:crimsonfungi").func_176223_P().func_177230_c()) {
                                                                        // Example: "futureminecraf:warpedroots" above passes
                                                                        // the six rungs before this one and fails here, so
                                                                        // seven reads of (x, y + 1, z) happen and nothing is
                                                                        // written.
                                                                        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                    .func_177230_c() != LegacyCompat.block("futureminecraf:warpedroots").func_176223_P().func_177230_c()) {
                                                                                    // Together with the rung above, this leaves the
                                                                                    // block below untouched for both roots ids; removing
                                                                                    // either rung lets that block trigger the netherrack
                                                                                    // write.
                                                                                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                .func_177230_c() != LegacyCompat.block("futureminecraf:crimsonroots").func_176223_P().func_177230_c()) {
                                                                                                // To tolerate another block, insert one more nested
                                                                                                // if of this shape with its own closing brace below.
                                                                                                // The netherrack write has to stay in the innermost
                                                                                                // body; moved outward, it would also run for blocks
                                                                                                // that inner rungs are meant to spare.
                                                                                                if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                            .func_177230_c() != LegacyCompat.block("futureminecraf:weepingvines").func_176223_P().func_177230_c()) {
                                                                                                            // Only the block at (x, y + 1, z) is compared, and
                                                                                                            // nothing at y + 2 or higher has any effect, so a
                                                                                                            // vine is judged purely by the first block over the
                                                                                                            // target.
                                                                                                            if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                        .func_177230_c() != LegacyCompat.block("futureminecraf:twistingvines").func_176223_P().func_177230_c()) {
                                                                                                                        // Example: "futureminecraf:soulfirelantern" above
                                                                                                                        // ends the walk at this rung after ten passing
                                                                                                                        // comparisons, so the lantern rung below is never
                                                                                                                        // reached in that case.
                                                                                                                        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                    .func_177230_c() != LegacyCompat.block("futureminecraf:soulfirelantern").func_176223_P().func_177230_c()) {
                                                                                                                                    // Each rung makes its own LegacyCompat.block lookup
                                                                                                                                    // for its id on every call; no result is kept in a
                                                                                                                                    // field, in line with the class holding no state.
                                                                                                                                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                .func_177230_c() != LegacyCompat.block("futureminecraf:lantern").func_176223_P().func_177230_c()) {
                                                                                                                                                // A match has no effect of its own: no rung writes,
                                                                                                                                                // logs or returns a value, it only skips the rest of
                                                                                                                                                // the method.
                                                                                                                                                if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                            .func_177230_c() != LegacyCompat.block("futureminecraf:chain").func_176223_P().func_177230_c()) {
                                                                                                                                                            // Example: with "futureminecraf:nethersprout" above,
                                                                                                                                                            // thirteen rungs pass and this fourteenth fails, so
                                                                                                                                                            // the write in the innermost body is skipped.
                                                                                                                                                            if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                        .func_177230_c() != LegacyCompat.block("futureminecraf:nethersprout").func_176223_P().func_177230_c()) {
                                                                                                                                                                        // From the door rung down to the chest rung the
                                                                                                                                                                        // pattern is unchanged, and each rung can be read as
                                                                                                                                                                        // one entry of the tolerated set with nothing else
                                                                                                                                                                        // attached.
                                                                                                                                                                        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                    .func_177230_c() != LegacyCompat.block("minecraft:oak_door").func_176223_P().func_177230_c()) {
                                                                                                                                                                                    // The redstone torch gets a rung separate from the
                                                                                                                                                                                    // plain torch rung higher up, because each rung
                                                                                                                                                                                    // compares against exactly one looked-up block.
                                                                                                                                                                                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                .func_177230_c() != LegacyCompat.block("minecraft:redstone_torch").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                // The trapdoor rungs starting here cover one
                                                                                                                                                                                                // "minecraft:" id and seven "futureminecraf:" ids.
                                                                                                                                                                                                // Each is a separate object on the right of !=, so a
                                                                                                                                                                                                // trapdoor id left out of this run is not tolerated.
                                                                                                                                                                                                if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                            .func_177230_c() != LegacyCompat.block("minecraft:oak_trapdoor").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                            if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                        .func_177230_c() != LegacyCompat.block("futureminecraf:acaciatrapdoor").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                    .func_177230_c() != LegacyCompat.block("futureminecraf:birchtrapdoor").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                .func_177230_c() != LegacyCompat.block("futureminecraf:crimsontrapdoor").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                // Example: "futureminecraf:darkoaktrapdoor" above is
                                                                                                                                                                                                                                                // reached after twenty passing rungs and ends the
                                                                                                                                                                                                                                                // walk here, so the twenty-first read is the last.
                                                                                                                                                                                                                                                if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                            .func_177230_c() != LegacyCompat.block("futureminecraf:darkoaktrapdoor").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                            if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                        .func_177230_c() != LegacyCompat.block("futureminecraf:jungletrapdoor").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                        // Example: with "futureminecraf:sprucetrapdoor"
                                                                                                                                                                                                                                                                        // above, the first twenty-two rungs pass and this
                                                                                                                                                                                                                                                                        // twenty-third one fails, leaving the block at (x,
                                                                                                                                                                                                                                                                        // y, z) as it was.
                                                                                                                                                                                                                                                                        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                    .func_177230_c() != LegacyCompat.block("futureminecraf:sprucetrapdoor").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                .func_177230_c() != LegacyCompat.block("futureminecraf:warpedtrapdoor").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                // The fence rungs, one "minecraft:" id and two
                                                                                                                                                                                                                                                                                                // "futureminecraf:" ids, match only these exact ids;
                                                                                                                                                                                                                                                                                                // any other block above passes them, however similar
                                                                                                                                                                                                                                                                                                // its name.
                                                                                                                                                                                                                                                                                                if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                            .func_177230_c() != LegacyCompat.block("minecraft:oak_fence").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                            if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                                        .func_177230_c() != LegacyCompat.block("futureminecraf:crimsonfence").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                                        // Reaching this rung means the block above matched
                                                                                                                                                                                                                                                                                                                        // none of the twenty-six rungs before it.
                                                                                                                                                                                                                                                                                                                        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                                                    .func_177230_c() != LegacyCompat.block("futureminecraf:warpedfence").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                                                    // A bell above stops the walk like any other listed
                                                                                                                                                                                                                                                                                                                                    // id; no neighbouring position such as (x + 1, y +
                                                                                                                                                                                                                                                                                                                                    // 1, z) is ever read.
                                                                                                                                                                                                                                                                                                                                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                                                                .func_177230_c() != LegacyCompat.block("futureminecraf:bell").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                                                                if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                                                                            .func_177230_c() != LegacyCompat.block("minecraft:ladder").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                                                                            // Example: "futureminecraf:scaffolding" above fails
                                                                                                                                                                                                                                                                                                                                                            // at this rung, the thirtieth, after twenty-nine
                                                                                                                                                                                                                                                                                                                                                            // reads have passed.
                                                                                                                                                                                                                                                                                                                                                            if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                                                                                        .func_177230_c() != LegacyCompat.block("futureminecraf:scaffolding").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                                                                                        // Unlike the other rungs, this one builds its
                                                                                                                                                                                                                                                                                                                                                                        // right-hand side from func_176203_a(0) instead of
                                                                                                                                                                                                                                                                                                                                                                        // func_176223_P() before calling func_177230_c().
                                                                                                                                                                                                                                                                                                                                                                        // The result is still compared with != against the
                                                                                                                                                                                                                                                                                                                                                                        // block read above.
                                                                                                                                                                                                                                                                                                                                                                        if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                                                                                                    .func_177230_c() != LegacyCompat.block("minecraft:cobblestone_wall").func_176203_a(0).func_177230_c()) {
                                                                                                                                                                                                                                                                                                                                                                                    if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                                                                                                                .func_177230_c() != LegacyCompat.block("minecraft:air").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                                                                                                                // Last rung: "minecraft:chest" is the final id that
                                                                                                                                                                                                                                                                                                                                                                                                // can stop the walk, and when this comparison also
                                                                                                                                                                                                                                                                                                                                                                                                // finds no match, control reaches the write below.
                                                                                                                                                                                                                                                                                                                                                                                                if (world.func_180495_p(new LegacyCompat.BlockPos((x),(y + 1),(z)))
                                                                                                                                                                                                                                                                                                                                                                                                            .func_177230_c() != LegacyCompat.block("minecraft:chest").func_176223_P().func_177230_c()) {
                                                                                                                                                                                                                                                                                                                                                                                                            // Example: with "minecraft:stone" above, every rung
                                                                                                                                                                                                                                                                                                                                                                                                            // passes and this call puts the func_176223_P()
                                                                                                                                                                                                                                                                                                                                                                                                            // value of "minecraft:netherrack" at (x, y, z). The
                                                                                                                                                                                                                                                                                                                                                                                                            // method never reads (x, y, z) itself, so whatever
                                                                                                                                                                                                                                                                                                                                                                                                            // is there is overwritten. The final argument 3 is
                                                                                                                                                                                                                                                                                                                                                                                                            // passed as in the other procedures here.
                                                                                                                                                                                                                                                                                                                                                                                                            world.func_180501_a(new LegacyCompat.BlockPos((x),(y),(z)), LegacyCompat.block("minecraft:netherrack").func_176223_P(), 3);
                                                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                            }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                            }
                                                                                                                                                                }
                                                                                                                                                    }
                                                                                                                                        }
                                                                                                                            }
                                                                                                                }
                                                                                                    }
                                                                                        }
                                                                            }
                                                                }
                                                    }
                                        }
                            }
                }
    }

}
