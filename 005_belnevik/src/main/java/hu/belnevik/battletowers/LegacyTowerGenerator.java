/*
 * Plans a battle tower into a TowerPlan at classic coordinates (the plan shifts them onto the real
 * surface). A tower is a 13 by 13 shaft of nine storeys, each seven blocks high, over a foundation
 * that reaches down to solid ground, with a battlemented roof. Every storey has a double chest and
 * a flight of stairs up the north wall; the eight lower storeys carry two spawners set into their
 * floor, and the top storey, whose chests hold the stage 10 reward, is the golem's post. The tower
 * type (1..7) picks the masonry; getChosenTowerOrdinal picks it from the ground under the site, or
 * refuses the site (-1, reason in failState) when the ground is liquid or lacks five solid blocks
 * of support.
 */
package hu.belnevik.battletowers;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The tower builder: storeys, stairs, chests, spawners, roof and golem, written through a plan. */
public final class LegacyTowerGenerator {
    static final int FLOORS = 9;
    static final int FLOOR_HEIGHT = 7;
    static final int RADIUS = 6;
    private static final int FOUNDATION_DEPTH = 24;
    private static final List<String> SPAWNER_MOBS = List.of("zombie", "skeleton", "spider", "cave_spider");

    /** Masonry of a tower type: walls, the occasional weathered block, and stairs. */
    private record Masonry(Block wall, Block accent, Block stairs) {}

    /** Why the last getChosenTowerOrdinal refused its site; empty when it accepted. */
    public String failState = "";

    private static Masonry masonry(int type) {
        return switch (type) {
            case 1 -> new Masonry(Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.COBBLESTONE_STAIRS);
            case 2 -> new Masonry(Blocks.SANDSTONE, Blocks.CUT_SANDSTONE, Blocks.SANDSTONE_STAIRS);
            case 3 -> new Masonry(Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS, Blocks.STONE_BRICK_STAIRS);
            case 4 -> new Masonry(Blocks.PACKED_ICE, Blocks.SNOW_BLOCK, Blocks.STONE_BRICK_STAIRS);
            case 5 -> new Masonry(Blocks.MOSSY_STONE_BRICKS, Blocks.MOSSY_COBBLESTONE, Blocks.MOSSY_STONE_BRICK_STAIRS);
            case 6 -> new Masonry(Blocks.NETHER_BRICKS, Blocks.RED_NETHER_BRICKS, Blocks.NETHER_BRICK_STAIRS);
            case 7 -> new Masonry(Blocks.DEEPSLATE_BRICKS, Blocks.CRACKED_DEEPSLATE_BRICKS, Blocks.DEEPSLATE_BRICK_STAIRS);
            default -> throw new IllegalArgumentException("Invalid original tower type " + type);
        };
    }

    /** 1..7 for an acceptable site, chosen from its ground; -1 when the site is refused. */
    public int getChosenTowerOrdinal(TowerPlan plan, Random random, int x, int y, int z) {
        failState = "";
        int ground = plan.surfaceBlockY(x, z);
        BlockState surface = plan.getBlockState(new BlockPos(x, ground, z));
        if (!surface.getFluidState().isEmpty()) {
            failState = "liquid_surface";
            return -1;
        }
        for (int depth = 1; depth <= 5; depth++) {
            BlockState support = plan.getBlockState(new BlockPos(x, ground - depth, z));
            if (support.isAir() || !support.getFluidState().isEmpty()) {
                failState = "unsupported_foundation";
                return -1;
            }
        }
        if (surface.is(Blocks.SAND) || surface.is(Blocks.RED_SAND) || surface.is(Blocks.SANDSTONE)) return 2;
        if (surface.is(Blocks.SNOW_BLOCK) || surface.is(Blocks.SNOW) || surface.is(Blocks.ICE) || surface.is(Blocks.PACKED_ICE)) return 4;
        if (surface.is(Blocks.MYCELIUM) || surface.is(Blocks.NETHERRACK)) return 6;
        if (surface.is(Blocks.DEEPSLATE) || surface.is(Blocks.TUFF)) return 7;
        if (surface.is(Blocks.STONE) || surface.is(Blocks.GRAVEL) || surface.is(Blocks.ANDESITE)
                || surface.is(Blocks.DIORITE) || surface.is(Blocks.GRANITE)) return 3;
        return random.nextInt(4) == 0 ? 5 : 1;
    }

    public void generate(TowerPlan plan, Random random, int x, int y, int z, int type, boolean underground) {
        if (underground) throw new IllegalArgumentException("Underground towers are disabled");
        Masonry masonry = masonry(type);
        BlockState floor = TowerPlan.floorState(Blocks.SMOOTH_STONE, type);
        foundation(plan, x, y, z, masonry.wall().defaultBlockState());
        for (int storey = 0; storey < FLOORS; storey++) {
            int floorY = y + storey * FLOOR_HEIGHT;
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    boolean wall = Math.abs(dx) == RADIUS || Math.abs(dz) == RADIUS;
                    for (int dy = 0; dy < FLOOR_HEIGHT; dy++) {
                        BlockPos pos = new BlockPos(x + dx, floorY + dy, z + dz);
                        if (wall) {
                            boolean window = (dy == 3 || dy == 4) && (dx == 0 || dz == 0);
                            plan.setBlockState(pos, window ? Blocks.AIR.defaultBlockState() : masonry(masonry, random));
                        } else if (dy == 0) {
                            // The stairwell: the top of the flight below comes up through here.
                            boolean stairwell = storey > 0 && dz == -RADIUS + 1 && dx >= -2 && dx <= 0;
                            plan.setBlockState(pos, stairwell ? Blocks.AIR.defaultBlockState() : floor);
                        } else {
                            plan.setBlockState(pos, Blocks.AIR.defaultBlockState());
                        }
                    }
                }
            }
            if (storey < FLOORS - 1) {
                // One flight of six steps along the north wall, rising toward the east.
                BlockState step = masonry.stairs().defaultBlockState().setValue(StairBlock.FACING, Direction.EAST);
                for (int i = 0; i < FLOOR_HEIGHT - 1; i++) {
                    plan.setBlockState(new BlockPos(x - RADIUS + 1 + i, floorY + 1 + i, z - RADIUS + 1), step);
                }
                plan.spawner(spawner(plan, new BlockPos(x + 2, floorY, z + 2)), mob(random));
                plan.spawner(spawner(plan, new BlockPos(x - 2, floorY, z + 2)), mob(random));
            }
            int stage = storey == FLOORS - 1 ? 10 : plan.lootStage(storey + 1);
            for (int dx = 0; dx <= 1; dx++) {
                BlockPos chest = new BlockPos(x + dx, floorY + 1, z + 3);
                plan.setBlockState(chest, Blocks.CHEST.defaultBlockState());
                plan.chest(chest, stage, 8);
            }
            if (storey == FLOORS - 1) plan.golem(new BlockPos(x, floorY + 1, z), type);
        }
        roof(plan, masonry, random, x, y + FLOORS * FLOOR_HEIGHT, z);
    }

    private static BlockState masonry(Masonry masonry, Random random) {
        return (random.nextInt(5) == 0 ? masonry.accent() : masonry.wall()).defaultBlockState();
    }

    private static BlockPos spawner(TowerPlan plan, BlockPos pos) {
        plan.setBlockState(pos, Blocks.SPAWNER.defaultBlockState());
        return pos;
    }

    private static Identifier mob(Random random) {
        return Identifier.withDefaultNamespace(SPAWNER_MOBS.get(random.nextInt(SPAWNER_MOBS.size())));
    }

    /** Fills every footprint column below the base down to the first solid block. */
    private static void foundation(TowerPlan plan, int x, int y, int z, BlockState fill) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int depth = 1; depth <= FOUNDATION_DEPTH; depth++) {
                    BlockPos pos = new BlockPos(x + dx, y - depth, z + dz);
                    BlockState below = plan.getBlockState(pos);
                    if (!below.isAir() && below.getFluidState().isEmpty() && !below.canBeReplaced()) break;
                    plan.setBlockState(pos, fill);
                }
            }
        }
    }

    /** Roof slab over the whole shaft with alternating merlons on its rim. */
    private static void roof(TowerPlan plan, Masonry masonry, Random random, int x, int roofY, int z) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                plan.setBlockState(new BlockPos(x + dx, roofY, z + dz), masonry(masonry, random));
                boolean rim = Math.abs(dx) == RADIUS || Math.abs(dz) == RADIUS;
                if (rim && (dx + dz) % 2 == 0) plan.setBlockState(new BlockPos(x + dx, roofY + 1, z + dz), masonry(masonry, random));
            }
        }
    }
}
