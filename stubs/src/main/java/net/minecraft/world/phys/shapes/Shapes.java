// Stand-in for Minecraft's Shapes: the full block, the empty shape and boxes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(java.util.List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final VoxelShape EMPTY = new VoxelShape(java.util.List.of());

    private Shapes() {}

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // A min above its max gives the empty shape in this stub, where Minecraft throws; an equal
        // min and max give empty in both.
        return minX >= maxX || minY >= maxY || minZ >= maxZ ? EMPTY : new VoxelShape(java.util.List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static VoxelShape create(AABB box) { return box(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ); }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        // Boxes are kept as given, overlaps included, while Minecraft joins the shapes into one
        // voxel shape.
        java.util.List<AABB> all = new java.util.ArrayList<>(first.toAabbs());
        for (VoxelShape other : others) all.addAll(other.toAabbs());
        return new VoxelShape(all);
    }
    /** How far a box can move along the axis before it hits one of the shapes (clamped movement). */
    public static double collide(net.minecraft.core.Direction.Axis axis, net.minecraft.world.phys.AABB box, Iterable<VoxelShape> shapes, double movement) {
        for (VoxelShape shape : shapes) for (net.minecraft.world.phys.AABB other : shape.toAabbs()) {
            boolean overlapX = axis == net.minecraft.core.Direction.Axis.X || box.maxX > other.minX && box.minX < other.maxX;
            boolean overlapY = axis == net.minecraft.core.Direction.Axis.Y || box.maxY > other.minY && box.minY < other.maxY;
            boolean overlapZ = axis == net.minecraft.core.Direction.Axis.Z || box.maxZ > other.minZ && box.minZ < other.maxZ;
            if (!overlapX || !overlapY || !overlapZ) continue;
            double min = axis == net.minecraft.core.Direction.Axis.X ? box.minX : axis == net.minecraft.core.Direction.Axis.Y ? box.minY : box.minZ;
            double max = axis == net.minecraft.core.Direction.Axis.X ? box.maxX : axis == net.minecraft.core.Direction.Axis.Y ? box.maxY : box.maxZ;
            double oMin = axis == net.minecraft.core.Direction.Axis.X ? other.minX : axis == net.minecraft.core.Direction.Axis.Y ? other.minY : other.minZ;
            double oMax = axis == net.minecraft.core.Direction.Axis.X ? other.maxX : axis == net.minecraft.core.Direction.Axis.Y ? other.maxY : other.maxZ;
            if (movement > 0 && max <= oMin) movement = Math.min(movement, oMin - max);
            else if (movement < 0 && min >= oMax) movement = Math.max(movement, oMax - min);
        }
        return movement;
    }
}
