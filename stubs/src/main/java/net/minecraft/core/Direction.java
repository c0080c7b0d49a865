// Stand-in for Minecraft's Direction: the six block faces with their unit steps.
package net.minecraft.core;

public enum Direction implements net.minecraft.util.StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() { return x; }

    public int getStepY() { return y; }

    public int getStepZ() { return z; }

    /** The face whose normal points most along the given vector. */
    public static Direction getApproximateNearest(double dx, double dy, double dz) {
        Direction best = NORTH;
        // Starting below every dot product means a zero vector gives DOWN, the first face, since 0
        // beats -Double.MAX_VALUE and later ties do not replace it; Minecraft starts at
        // Float.MIN_VALUE, so there a zero vector gives NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = dx * d.x + dy * d.y + dz * d.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    @Override public String getSerializedName() { return getName(); }

    @Override public String toString() { return getName(); }

    /** The direction by its lower-case name, or null. */
    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    public Axis getAxis() { return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z; }

    public Direction getOpposite() {
        return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; };
    }

    /** Turned a quarter clockwise seen from above (horizontal directions only). */
    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }

    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    /** The horizontal direction of a yaw in degrees (0 = south, 90 = west). */
    public static Direction fromYRot(double yaw) {
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    public static Direction from2DDataValue(int value) { return new Direction[] {SOUTH, WEST, NORTH, EAST}[Math.floorMod(value, 4)]; }

    public int get2DDataValue() { return switch (this) { case SOUTH -> 0; case WEST -> 1; case NORTH -> 2; case EAST -> 3; default -> -1; }; }

    public enum Axis implements net.minecraft.util.StringRepresentable {
        X, Y, Z;

        public boolean isHorizontal() { return this != Y; }

        public boolean isVertical() { return this == Y; }

        @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) { this.faces = faces; }

        @Override public java.util.Iterator<Direction> iterator() { return java.util.List.of(faces).iterator(); }

        public java.util.stream.Stream<Direction> stream() { return java.util.Arrays.stream(faces); }

        public boolean test(Direction direction) { return java.util.Arrays.asList(faces).contains(direction); }

        public Direction getRandomDirection(net.minecraft.util.RandomSource random) { return faces[random.nextInt(faces.length)]; }
    }

    public org.joml.Vector3f getUnitVec3f() {
        return new org.joml.Vector3f(getStepX(), getStepY(), getStepZ());
    }
}
