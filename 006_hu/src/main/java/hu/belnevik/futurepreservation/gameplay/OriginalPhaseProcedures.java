/*
 * The legacy gameplay procedures, ported as static (ServerLevel, x, y, z) methods: the names are
 * the original procedure names, called directly by LegacyGameplayBlocks and by name, through
 * reflection, from the gameplay_hooks of LegacyUtilityBlock rows.
 *
 * Walls: a smart wall standing in a straight line (solid on two opposite sides only) with a block
 * on top turns into its smooth (flat) form, and the smooth form turns back once that no longer
 * holds. Scaffolding: each scaffold keeps its distance to support in legacyData "dist" (0 when the
 * block below is not air, otherwise one more than the nearest horizontal scaffold, at most
 * MAX_DIST); a scaffold placed without support stays unstable until its next change or tick, and
 * one without support then is broken and drops its item; a falling one that lands becomes plain
 * scaffolding again. Block swaps keep
 * the hidden slots and legacyData. Soul fire goes out when the block below it is air. A lantern
 * under a block hangs from it, and a soul torch placed beside a block becomes the wall torch on it.
 */
package hu.belnevik.futurepreservation.gameplay;

import hu.belnevik.futurepreservation.FuturePreservation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class OriginalPhaseProcedures {
    static final int MAX_DIST = 6;
    private static final List<String> SCAFFOLDS = List.of("scaffolding", "scaffoldingsolid", "scaffoldingunstable",
            "scaffoldingsolidunstable", "scaffoldingunstablefall");

    private OriginalPhaseProcedures() {
    }

    public static void SmartWallsPro(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        String wall = id(level.getBlockState(pos));
        if (wall != null && straightAndCovered(level, pos)) swap(level, pos, smooth(wall));
    }

    public static void StoneBrickWallSmartOff(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        String flat = id(level.getBlockState(pos));
        if (flat != null && !straightAndCovered(level, pos)) swap(level, pos, wall(flat));
    }

    public static void ScaffoldingPlaced(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        int dist = support(level, pos);
        if (dist > MAX_DIST) {
            swap(level, pos, "scaffoldingunstable");
        } else {
            LegacyGameplayBlocks.data(level.getBlockEntity(pos)).putDouble("dist", dist);
        }
    }

    public static void ScaffoldingChange(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        int dist = support(level, pos);
        if (dist > MAX_DIST) {
            level.destroyBlock(pos, true);
            return;
        }
        LegacyGameplayBlocks.data(level.getBlockEntity(pos)).putDouble("dist", dist);
        swap(level, pos, level.isEmptyBlock(pos.above()) ? "scaffolding" : "scaffoldingsolid");
    }

    public static void UnstableScaffoldingPlace(ServerLevel level, int x, int y, int z) {
        if (support(level, new BlockPos(x, y, z)) <= MAX_DIST) ScaffoldingChange(level, x, y, z);
    }

    public static void UnstableScaffoldingChange2(ServerLevel level, int x, int y, int z) {
        ScaffoldingChange(level, x, y, z);
    }

    public static void ScaffoldingUnstableOffFall(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.isEmptyBlock(pos.below())) ScaffoldingChange(level, x, y, z);
    }

    /** Soul fire needs a block below it that is not air. */
    public static void SoulFireSupportPro(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        if (level.isEmptyBlock(pos.below())) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** A lantern with any block above it hangs (hanging_lantern); with air above it stands again. */
    public static void LanternHanging(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        swap(level, pos, level.isEmptyBlock(pos.above()) ? "lantern" : "hanging_lantern");
    }

    /** A soul torch with a block beside it (west, east, north, then south) becomes the wall torch facing that block. */
    public static void SoulTorchWall(ServerLevel level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        for (Direction side : List.of(Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH)) {
            if (!level.isEmptyBlock(pos.relative(side))) {
                level.setBlock(pos, FuturePreservation.resolveBlock("wallsoultorch").defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, side), Block.UPDATE_ALL);
                return;
            }
        }
    }

    private static boolean straightAndCovered(ServerLevel level, BlockPos pos) {
        boolean north = !level.isEmptyBlock(pos.north()), south = !level.isEmptyBlock(pos.south());
        boolean east = !level.isEmptyBlock(pos.east()), west = !level.isEmptyBlock(pos.west());
        return !level.isEmptyBlock(pos.above()) && (north && south && !east && !west || east && west && !north && !south);
    }

    private static String smooth(String wall) {
        return switch (wall) {
            case "blackstonewall" -> "test";
            case "mossystonebrickwall" -> "mossystonebricksmooth";
            case "cobblestonewallsmart" -> "cobblestonewallsmooth";
            case "mossycobblestonewallsmart" -> "mossycobblestonewallsmooth";
            default -> wall + "smooth";
        };
    }

    private static String wall(String flat) {
        return switch (flat) {
            case "test" -> "blackstonewall";
            case "mossystonebricksmooth" -> "mossystonebrickwall";
            case "cobblestonewallsmooth" -> "cobblestonewallsmart";
            case "mossycobblestonewallsmooth" -> "mossycobblestonewallsmart";
            default -> flat.replace("wallsmooth", "wall");
        };
    }

    /** Support distance: 0 on a non-air block, else one more than the nearest side scaffold. */
    static int support(ServerLevel level, BlockPos pos) {
        if (!level.isEmptyBlock(pos.below())) return 0;
        int best = Integer.MAX_VALUE;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.relative(direction);
            String id = id(level.getBlockState(side));
            if (id != null && SCAFFOLDS.contains(id) && !id.equals("scaffoldingunstablefall")) {
                int dist = (int) LegacyGameplayBlocks.data(level.getBlockEntity(side)).getDoubleOr("dist", MAX_DIST);
                best = Math.min(best, dist + 1);
            }
        }
        return best;
    }

    /** The crosswalk id of a futureminecraf block, or null for any other block. */
    private static String id(BlockState state) {
        Identifier key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return key.getNamespace().equals(FuturePreservation.ID) ? key.getPath() : null;
    }

    /** Replaces the block with the named one, carrying over hidden slots and legacyData. */
    private static void swap(ServerLevel level, BlockPos pos, String target) {
        if (!FuturePreservation.CROSSWALK.has(target) || level.getBlockState(pos).is(FuturePreservation.resolveBlock(target))) return;
        LegacyStateEntity old = level.getBlockEntity(pos) instanceof LegacyStateEntity entity ? entity : null;
        CompoundTag data = old == null ? null : old.legacyData.copy();
        List<ItemStack> slots = old == null ? List.of() : java.util.stream.IntStream.range(0, old.getContainerSize())
                .mapToObj(old::removeItemNoUpdate).toList();
        level.setBlock(pos, FuturePreservation.resolveBlock(target).defaultBlockState(), Block.UPDATE_ALL);
        if (old != null && level.getBlockEntity(pos) instanceof LegacyStateEntity fresh) {
            fresh.legacyData = data;
            for (int slot = 0; slot < slots.size() && slot < fresh.getContainerSize(); slot++) fresh.setItem(slot, slots.get(slot));
        }
    }
}
