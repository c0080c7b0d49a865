/*
 * Places Abyss structures through a caller-supplied Editor, which maps relative positions to world
 * positions and reads or writes blocks. build sends four names to a random upward growth routine
 * and every other name to copy. copy loads a text plan from the classpath once, caches it in PLANS
 * and writes each cell's palette role. verify loads every allowed plan ahead of time, so a missing
 * or malformed resource fails before any placement happens.
 */
package hu.belnevik.aoa.lane2.abyss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

final class AbyssStructurePlans {
    interface Editor {
        BlockPos absolute(BlockPos relative);
        BlockState state(BlockPos relative);
        void write(BlockPos relative, AbyssPalette.Role role);
        /**
         * A cell counts as clear for tree growth when it is air, replaceable or leaves, so trees
         * may grow through foliage.
         */
        default boolean treeClear(BlockPos relative) {
            BlockState state = state(relative);
            return state.isAir() || state.canBeReplaced() || state.is(BlockTags.LEAVES);
        }
    }

    private record Cell(BlockPos relative, AbyssPalette.Role role) {}
    private record Plan(boolean replaceExisting, List<Cell> cells) {}
    /**
     * Plans are keyed by raw name; computeIfAbsent on the concurrent map shares one parse per
     * shape across threads, and a parse that throws leaves no entry, so the next call tries again.
     */
    private static final Map<String, Plan> PLANS = new ConcurrentHashMap<>();
    private static final Set<String> ALLOWED = Set.of(
            "AbyssalArch1", "AbyssalArch2", "AbyssalLottoHut", "AbyssalTree1", "AbyssalTree2", "AbyssalTree3", "AbyssalTree4",
            "EyeBulbGrotto", "EyeCane1", "EyeCane2", "EyeCane3", "EyeCane4", "EyeHanger1", "EyeHanger2", "EyeHanger3",
            "FleshTemple", "IllusionTree", "JaweHut", "ShadeBush1", "ShadeBush2", "ShadeBush3", "ShadeBush4",
            "ShadeTree1", "ShadeTree2", "ShadeTree3", "ShadeTree4", "ShadeTree5", "ShadowlordPlatform",
            "TentacleTree1", "TentacleTree2", "TentacleTree3", "TentacleTree4", "TentacleTree5", "TentacleTree6", "TentacleTree7");
    /**
     * Every name here is also in ALLOWED; in the code shown, membership is only reported through
     * authored and does not change placement.
     */
    private static final Set<String> AUTHORED = Set.of("AbyssalLottoHut", "EyeBulbGrotto", "FleshTemple",
            "IllusionTree", "JaweHut", "ShadowlordPlatform", "AbyssalArch1", "AbyssalArch2");

    private AbyssStructurePlans() {}
    static boolean authored(String rawName) { return AUTHORED.contains(rawName); }

    static void verify() { ALLOWED.forEach(name -> PLANS.computeIfAbsent(name, AbyssStructurePlans::read)); }

    static void build(String rawName, Editor editor, Random random) {
        switch (rawName) {
            case "BloodSpikes" -> plant(editor, random, 6, 3, AbyssPalette.Role.BLOOD_SPIKES, null);
            case "BloodPine" -> plant(editor, random, 8, 4, AbyssPalette.Role.BLOOD_PINE_STEM, AbyssPalette.Role.BLOOD_PINE);
            case "EyeShrub" -> plant(editor, random, 8, 4, AbyssPalette.Role.EYE_SHRUB_STEM, AbyssPalette.Role.EYE_SHRUB);
            case "BulbStock" -> plant(editor, random, 2, 3, AbyssPalette.Role.BULB_STOCK, AbyssPalette.Role.BULB_STOCK_CAP);
            default -> copy(rawName, editor);
        }
    }

    private static void copy(String rawName, Editor editor) {
        if (!ALLOWED.contains(rawName)) throw new IllegalArgumentException("Unrecognized Abyss shape " + rawName);
        if (rawName.equals("ShadowlordPlatform")) {
            // The four starts are one block below the plan, at the middle of each edge of the 0..4
            // square; each column of SHADOW_LOG descends until it meets a non-replaceable block or
            // world Y 0.
            for (BlockPos start : List.of(new BlockPos(0, -1, 2), new BlockPos(4, -1, 2), new BlockPos(2, -1, 0), new BlockPos(2, -1, 4))) {
                BlockPos support = start;
                while (editor.absolute(support).getY() > 0 && editor.state(support).canBeReplaced()) {
                    editor.write(support, AbyssPalette.Role.SHADOW_LOG);
                    support = support.below();
                }
            }
        }
        Plan plan = PLANS.computeIfAbsent(rawName, AbyssStructurePlans::read);
        for (Cell cell : plan.cells) {
            // In replace mode every cell is written; in air mode a cell only fills air, so
            // existing terrain is kept.
            if (plan.replaceExisting || editor.state(cell.relative).isAir()) editor.write(cell.relative, cell.role);
        }
    }

    private static void plant(Editor editor, Random random, int maximum, int stopChance,
                              AbyssPalette.Role stem, AbyssPalette.Role cap) {
        int height = 0;
        // The stem climbs from the origin while cells are air, and after each block a
        // 1-in-stopChance roll ends it; stopChance 3 gives each block a one-third chance of being
        // the last. height is left pointing just above the stem, or at the origin if nothing grew.
        while (height <= maximum && editor.state(new BlockPos(0, height, 0)).isAir()) {
            editor.write(new BlockPos(0, height++, 0), stem);
            if (random.nextInt(stopChance) == 0) break;
        }
        BlockPos top = new BlockPos(0, height, 0);
        // The cap is skipped when cap is null (BloodSpikes) or when the cell above the stem is
        // occupied.
        if (cap != null && editor.state(top).isAir()) editor.write(top, cap);
    }

    /**
     * Expects a first line of replace or air, then lines of x y z ROLE separated by single spaces;
     * a bad number or role name throws from parseInt or valueOf. A plan with no cells or more than
     * 2048 cells is rejected, and the cell list is stored as an unmodifiable copy.
     */
    private static Plan read(String rawName) {
        String resource = "/aoa3/lane2/abyss/structures/" + rawName + ".txt";
        try (InputStream input = AbyssStructurePlans.class.getResourceAsStream(resource)) {
            if (input == null) throw new IllegalStateException("Absent original Abyss shape " + rawName);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                String placementRule = reader.readLine();
                if (!"replace".equals(placementRule) && !"air".equals(placementRule)) throw new IllegalStateException("Unknown placement rule " + rawName);
                List<Cell> cells = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split(" ");
                    cells.add(new Cell(new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])),
                            AbyssPalette.Role.valueOf(parts[3])));
                }
                if (cells.isEmpty() || cells.size() > 2048) throw new IllegalStateException("Unexpected Abyss shape size " + rawName);
                return new Plan(placementRule.equals("replace"), List.copyOf(cells));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
