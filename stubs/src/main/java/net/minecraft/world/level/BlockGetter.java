// Stand-in for Minecraft's BlockGetter: reads block states, block entities and fluids by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends net.minecraft.world.level.LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    /** Walks the segment in 0.05-block steps and stops at the first solid block (any non-air block for OUTLINE/VISUAL). */
    default net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        // The fluid mode is never read and blocks count as full cubes, unlike the game, which
        // tests real block shapes and fluids.
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo();
        net.minecraft.world.phys.Vec3 delta = to.subtract(from);
        double length = delta.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 at = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            boolean hit = context.block() == ClipContext.Block.COLLIDER || context.block() == ClipContext.Block.FALLDAMAGE_RESETTING ? state.isSolid() : !state.isAir();
            if (hit) return new net.minecraft.world.phys.BlockHitResult(at, net.minecraft.core.Direction.getApproximateNearest(-delta.x, -delta.y, -delta.z), pos, i == 0);
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, net.minecraft.core.Direction.getApproximateNearest(delta.x, delta.y, delta.z), BlockPos.containing(to.x, to.y, to.z));
    }
    /** The collision boxes of solid blocks overlapping the box. */
    default Iterable<net.minecraft.world.phys.shapes.VoxelShape> getBlockCollisions(net.minecraft.world.entity.Entity entity, net.minecraft.world.phys.AABB box) {
        java.util.List<net.minecraft.world.phys.shapes.VoxelShape> shapes = new java.util.ArrayList<>();
        // Solid blocks count as full cubes, not as their own collision shapes as in the game.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            if (getBlockState(pos).isSolid()) shapes.add(net.minecraft.world.phys.shapes.Shapes.block().move(pos.getX(), pos.getY(), pos.getZ()));
        return shapes;
    }
}
