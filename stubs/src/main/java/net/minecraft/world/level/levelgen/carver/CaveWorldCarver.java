// Stand-in for Minecraft's CaveWorldCarver: winding tunnels started in some chunks and traced into neighbours.
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.FloatProvider;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.CarverOutput;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;

/**
 * Carves plain tunnels only: no rooms, no branching (branchFactor is stored but never read), and
 * no check of which blocks may be replaced, all of which the game's cave carver does.
 */
public class CaveWorldCarver {
    private final float probability;
    private final HeightProvider y;
    private final IntProvider count;
    private final FloatProvider thickness;
    private final boolean replaceable;
    private final FloatProvider yScale, horizontalRadius, verticalRadius, branchFactor, floorLevel;

    public CaveWorldCarver(float probability, HeightProvider y, IntProvider count, FloatProvider thickness, boolean replaceable,
            FloatProvider yScale, FloatProvider horizontalRadius, FloatProvider verticalRadius, FloatProvider branchFactor, FloatProvider floorLevel) {
        this.probability = probability; this.y = y; this.count = count; this.thickness = thickness; this.replaceable = replaceable;
        this.yScale = yScale; this.horizontalRadius = horizontalRadius; this.verticalRadius = verticalRadius; this.branchFactor = branchFactor; this.floorLevel = floorLevel;
    }

    /** How many chunks away a tunnel started elsewhere may reach. */
    public int getRange() { return 4; }

    public boolean isStartChunk(RandomSource random) { return random.nextFloat() <= probability; }

    /**
     * Traces the tunnels that start in the source chunk and clears, in the target chunk, every cell
     * within each step's ellipsoid (above the floor fraction) through the output.
     */
    public boolean carve(WorldGenerationContext context, RandomSource random, ChunkPos target, ChunkPos source, CarverOutput output) {
        int tunnels = count.sample(random);
        for (int t = 0; t < tunnels; t++) {
            double x = source.getBlockX(random.nextInt(16));
            double yy = y.sample(random, context);
            double z = source.getBlockZ(random.nextInt(16));
            float yaw = random.nextFloat() * Mth.PI * 2.0F;
            float pitch = (random.nextFloat() - 0.5F) / 4.0F;
            float width = thickness.sample(random) * horizontalRadius.sample(random) + 1.5F;
            double vertical = yScale.sample(random) * verticalRadius.sample(random);
            int steps = getRange() * 16 - 16;
            for (int step = 0; step < steps; step++) {
                double radius = 1.5 + Mth.sin(Mth.PI * step / steps) * width;
                double radiusY = radius * vertical;
                x += Mth.cos(yaw) * Mth.cos(pitch);
                yy += Mth.sin(pitch);
                z += Mth.sin(yaw) * Mth.cos(pitch);
                yaw += (random.nextFloat() - random.nextFloat()) * 0.2F;
                pitch = pitch * 0.7F + (random.nextFloat() - random.nextFloat()) * 0.1F;
                clear(target, x, yy, z, radius, radiusY, output);
            }
        }
        return true;
    }

    private void clear(ChunkPos target, double cx, double cy, double cz, double radius, double radiusY, CarverOutput output) {
        int minX = target.getMinBlockX(), minZ = target.getMinBlockZ();
        if (cx + radius < minX || cx - radius > minX + 15 || cz + radius < minZ || cz - radius > minZ + 15) return;
        // Drawn from a new random seeded 0 on each call, not from the carving random as in the
        // game.
        double floor = floorLevel.sample(RandomSource.create(0L));
        for (int x = Math.max(minX, Mth.floor(cx - radius)); x <= Math.min(minX + 15, Mth.floor(cx + radius)); x++)
            for (int z = Math.max(minZ, Mth.floor(cz - radius)); z <= Math.min(minZ + 15, Mth.floor(cz + radius)); z++)
                for (int y = Math.max(output.minY(), Mth.floor(cy - radiusY)); y <= Math.min(output.maxY(), Mth.floor(cy + radiusY)); y++) {
                    double dx = (x + 0.5 - cx) / radius, dy = (y + 0.5 - cy) / radiusY, dz = (z + 0.5 - cz) / radius;
                    if (dy > floor && dx * dx + dy * dy + dz * dz < 1.0) output.carve(x - minX, y, z - minZ);
                }
    }
}
