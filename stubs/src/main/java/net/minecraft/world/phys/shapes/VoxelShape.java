// Stand-in for Minecraft's VoxelShape: a block-local shape as a list of boxes (0..1 per block).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final java.util.List<AABB> boxes;

    public VoxelShape(java.util.List<AABB> boxes) {
        this.boxes = java.util.List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public java.util.List<AABB> toAabbs() { return boxes; }

    /** The box around all parts; an empty shape has no bounds. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB all = boxes.get(0);
        for (AABB box : boxes) all = all.minmax(box);
        return all;
    }

    public double min(net.minecraft.core.Direction.Axis axis) { return boxes.isEmpty() ? Double.POSITIVE_INFINITY : switch (axis) { case X -> bounds().minX; case Y -> bounds().minY; case Z -> bounds().minZ; }; }

    public double max(net.minecraft.core.Direction.Axis axis) { return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : switch (axis) { case X -> bounds().maxX; case Y -> bounds().maxY; case Z -> bounds().maxZ; }; }

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList());
    }
}
