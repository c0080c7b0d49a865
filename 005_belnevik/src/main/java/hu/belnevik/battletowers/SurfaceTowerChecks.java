/*
 * Builds three grass fixtures at different heights over an air gap and generates a surface tower
 * on each with a fixed seed. The results are recorded as named pass/fail flags in insertion order.
 * It also checks that weakening the stone support gets the site rejected, and that bases too near
 * the world's top or bottom are refused by the plan constructor.
 */
package hu.belnevik.battletowers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Fixed-seed generator checks for surface towers. */
public final class SurfaceTowerChecks {
    public static Map<String, Boolean> run(ServerLevel level) {
        Map<String, Boolean> out = new LinkedHashMap<>();
        int[] bases = {64, 176, 250};
        for (int i = 0; i < bases.length; i++) {
            int baseY = bases[i];
            // Fixtures sit 64 blocks apart in x: 1024, 1088 and 1152.
            int centerX = 1024 + i * 64;
            int centerZ = 32;
            for (int x = -12; x <= 12; x++) {
                for (int z = -12; z <= 12; z++) {
                    // Fetches the column's chunk before its blocks are written.
                    level.getChunk(Math.floorDiv(centerX + x, 16), Math.floorDiv(centerZ + z, 16));
                    // Clears from 14 below the base up to at least y=132. It then lays five stone
                    // blocks and grass at baseY, which leaves air from baseY-14 to baseY-6 as a
                    // cave under the support.
                    for (int y = baseY - 14; y <= Math.max(132, baseY + 2); y++) {
                        level.setBlock(new BlockPos(centerX + x, y, centerZ + z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                    for (int y = baseY - 5; y < baseY; y++) {
                        level.setBlock(new BlockPos(centerX + x, y, centerZ + z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                    level.setBlock(new BlockPos(centerX + x, baseY, centerZ + z),
                            Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            SurfaceTowerPlan surface = new SurfaceTowerPlan(level, 1703L, baseY);
            LegacyTowerGenerator generator = new LegacyTowerGenerator();
            out.put("modern_surface_heightmap_above_cave_" + baseY,
                    surface.surfaceBlockY(centerX, centerZ) == SurfaceTowerPlan.CLASSIC_SURFACE);
            out.put("modern_surface_above_real_air_cave_" + baseY,
                    level.getBlockState(new BlockPos(centerX, baseY - 10, centerZ)).isAir());
            // The generator always works at y=64, and the plan shifts every access onto the real
            // base.
            int rawChoice = generator.getChosenTowerOrdinal(surface, surface.rand, centerX, SurfaceTowerPlan.CLASSIC_SURFACE, centerZ);
            out.put("modern_surface_material_selection_" + baseY,
                    rawChoice >= 1 && rawChoice <= 7);
            // A non-positive ordinal means the site was rejected, and the run aborts with the
            // generator's failState.
            if (rawChoice < 1) throw new IllegalStateException(
                    "Surface fixture " + baseY + ": " + generator.failState);
            generator.generate(surface, surface.rand, centerX, SurfaceTowerPlan.CLASSIC_SURFACE, centerZ, rawChoice, false);
            var box = surface.freeze();
            // Expected layout: 18 chests, two of them at stage 10, 16 spawners and one golem.
            out.put("modern_surface_preserves_nine_loot_floors_" + baseY,
                    surface.chests().size() == 18 && surface.chests().values().stream()
                            .filter(c -> c.stage() == 10).count() == 2);
            out.put("modern_surface_preserves_spawners_and_one_golem_" + baseY,
                    surface.spawners().size() == 16 && surface.golems().size() == 1);
            out.put("modern_surface_all_planned_writes_fit_native_height_" + baseY,
                    box.minY() >= level.getMinY() && box.maxY() < level.getMaxY()
                            && surface.writes().keySet().stream().allMatch(box::isInside));
            // Recorded positions are already shifted, so the golem is compared against the real
            // base height.
            out.put("modern_surface_golem_is_above_ground_" + baseY,
                    surface.golems().getFirst().pos().getY() > baseY + 40);

            // Clearing the stone at baseY-4 breaks the five-block support under the centre, so a
            // fresh plan with the same seed must now yield -1.
            level.setBlock(new BlockPos(centerX, baseY - 4, centerZ),
                    Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            SurfaceTowerPlan unsupported = new SurfaceTowerPlan(level, 1703L, baseY);
            out.put("original_five_block_support_check_still_rejects_shallow_cave_" + baseY,
                    new LegacyTowerGenerator().getChosenTowerOrdinal(
                            unsupported, new Random(1703L),
                            centerX, SurfaceTowerPlan.CLASSIC_SURFACE, centerZ) == -1);
        }

        boolean topRejected = false;
        boolean bottomRejected = false;
        try {
            // At maxY - 1, surface + 64 passes the top. At minY, surface - 64 falls below the
            // bottom. Both must throw.
            new SurfaceTowerPlan(level, 1703L, level.getMaxY() - 1);
        } catch (IllegalArgumentException expected) {
            topRejected = true;
        }
        try {
            new SurfaceTowerPlan(level, 1703L, level.getMinY());
        } catch (IllegalArgumentException expected) {
            bottomRejected = true;
        }
        out.put("native_ceiling_clearance_rejects_oversized_surface_tower", topRejected);
        out.put("native_bottom_clearance_rejects_deep_foundation", bottomRejected);
        return out;
    }

    private SurfaceTowerChecks() {}
}
