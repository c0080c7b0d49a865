// Stand-in for Minecraft's WorldBorder: the square the world may extend to (vanilla's default size).
package net.minecraft.world.level.border;

public class WorldBorder {
    private double size = 59999968.0;

    public boolean isWithinBounds(net.minecraft.core.BlockPos pos) { return isWithinBounds(pos.getX(), pos.getZ()); }

    /**
     * Ignores the center set by setCenter, unlike Minecraft, which measures the bounds from it.
     */
    public boolean isWithinBounds(double x, double z) { return Math.abs(x) < size / 2 && Math.abs(z) < size / 2; }

    public boolean isWithinBounds(net.minecraft.world.phys.AABB box) { return isWithinBounds(box.minX, box.minZ) && isWithinBounds(box.maxX, box.maxZ); }

    public double getSize() { return size; }

    public void setSize(double size) { this.size = size; }

    private double centerX, centerZ;

    public double getCenterX() { return centerX; }
    public double getCenterZ() { return centerZ; }
    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
}
