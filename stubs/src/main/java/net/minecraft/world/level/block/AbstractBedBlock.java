// Stand-in for Minecraft's AbstractBedBlock: a bed, whose rule says where spawn may be set, and where a sleeper stands up.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractBedBlock extends HorizontalDirectionalBlock {
    protected AbstractBedBlock(Properties properties) { super(properties); }

    /** Where beds let players set spawn: everywhere but the nether and the end. */
    public record BedRule(boolean setsSpawn) {
        public boolean canSetSpawn(Level level) { return setsSpawn && level.dimension() != Level.NETHER && level.dimension() != Level.END; }
    }

    public BedRule getBedRule(Level level, BlockPos pos) { return new BedRule(true); }

    /** The first free cell beside the bed, in its own column, then the cell above it. */
    public static Optional<Vec3> findStandUpPosition(EntityType<?> type, LevelReader level, BlockPos pos, Direction facing, float yaw) {
        for (Direction side : new Direction[] {facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite(), facing}) {
            BlockPos spot = pos.relative(side);
            if (level.getBlockState(spot).canBeReplaced() && level.getBlockState(spot.above()).canBeReplaced()
                    && !level.getBlockState(spot.below()).canBeReplaced())
                return Optional.of(Vec3.atBottomCenterOf(spot));
        }
        return level.getBlockState(pos.above()).canBeReplaced() ? Optional.of(Vec3.atBottomCenterOf(pos.above())) : Optional.empty();
    }
}
