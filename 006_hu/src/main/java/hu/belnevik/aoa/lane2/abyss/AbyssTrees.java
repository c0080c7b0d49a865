/*
 * Grows the four procedural Abyss trees through an AbyssStructurePlans.Editor, so the caller
 * decides where writes land and whether they are kept. The origin is the grass block; the trunk
 * rises from the cell above it and needs clear cells (air, replaceable or leaves) all the way, or
 * nothing is written and build returns false. Crowns fill only clear cells. Sizes come from the
 * caller's random, so a seed always grows the same tree.
 */
package hu.belnevik.aoa.lane2.abyss;

import java.util.Random;

import net.minecraft.core.BlockPos;

final class AbyssTrees {
    private AbyssTrees() {}

    static boolean build(String name, AbyssStructurePlans.Editor editor, Random random, BlockPos origin) {
        return switch (name) {
            // Crimson trunk, a wart crown and weeping strands hanging from the crown's rim.
            case "WorldGenBloodtwisterTree" -> {
                int height = 5 + random.nextInt(3);
                if (!trunk(editor, origin, height, AbyssPalette.Role.BLOOD_LOG)) yield false;
                BlockPos top = origin.above(height);
                blob(editor, top, 2, AbyssPalette.Role.BLOOD_LEAVES);
                for (int[] side : new int[][] {{2, 0}, {-2, 0}, {0, 2}, {0, -2}})
                    for (int drop = 1, length = 1 + random.nextInt(3); drop <= length; drop++) {
                        BlockPos strand = top.offset(side[0], -drop, side[1]);
                        if (editor.treeClear(strand)) editor.write(strand, AbyssPalette.Role.BLOOD_STRANDS);
                    }
                yield true;
            }
            // Tall dark trunk with a wide two-layer crown.
            case "WorldGenShadowTree" -> {
                int height = 7 + random.nextInt(5);
                if (!trunk(editor, origin, height, AbyssPalette.Role.SHADOW_LOG)) yield false;
                BlockPos top = origin.above(height);
                blob(editor, top.below(), 3, AbyssPalette.Role.SHADOW_LEAVES);
                blob(editor, top.above(), 2, AbyssPalette.Role.SHADOW_LEAVES);
                yield true;
            }
            // Short stem under a round bush of vein leaves with an eye at the top.
            case "WorldGenEyebushTree" -> {
                int height = 2 + random.nextInt(2);
                if (!trunk(editor, origin, height, AbyssPalette.Role.EYEBALL_LOG)) yield false;
                BlockPos top = origin.above(height);
                blob(editor, top, 2, AbyssPalette.Role.VEIN_LEAVES);
                if (editor.treeClear(top.above(2))) editor.write(top.above(2), AbyssPalette.Role.EYE_BLOCK);
                yield true;
            }
            // Stem with a flat vein-leaf canopy and eyes hanging at its four corners.
            case "WorldGenEyeHangerTree" -> {
                int height = 4 + random.nextInt(3);
                if (!trunk(editor, origin, height, AbyssPalette.Role.EYEBALL_LOG)) yield false;
                BlockPos top = origin.above(height);
                for (int x = -2; x <= 2; x++)
                    for (int z = -2; z <= 2; z++) {
                        BlockPos leaf = top.offset(x, 0, z);
                        if (editor.treeClear(leaf)) editor.write(leaf, AbyssPalette.Role.VEIN_LEAVES);
                    }
                for (int[] corner : new int[][] {{2, 2}, {2, -2}, {-2, 2}, {-2, -2}}) {
                    BlockPos eye = top.offset(corner[0], -1, corner[1]);
                    if (editor.treeClear(eye)) editor.write(eye, AbyssPalette.Role.EYE_BLOCK);
                }
                yield true;
            }
            default -> throw new IllegalArgumentException("Unrecognized Abyss tree " + name);
        };
    }

    /** Checks the whole trunk first, then writes it from origin+1 up to origin+height. */
    private static boolean trunk(AbyssStructurePlans.Editor editor, BlockPos origin, int height, AbyssPalette.Role log) {
        for (int y = 1; y <= height + 1; y++) if (!editor.treeClear(origin.above(y))) return false;
        for (int y = 1; y <= height; y++) editor.write(origin.above(y), log);
        return true;
    }

    /** A rough sphere of the role around center, in clear cells only. */
    private static void blob(AbyssStructurePlans.Editor editor, BlockPos center, int radius, AbyssPalette.Role role) {
        for (int x = -radius; x <= radius; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y * 4 + z * z > radius * radius + 1) continue;
                    BlockPos cell = center.offset(x, y, z);
                    if (editor.treeClear(cell)) editor.write(cell, role);
                }
    }
}
